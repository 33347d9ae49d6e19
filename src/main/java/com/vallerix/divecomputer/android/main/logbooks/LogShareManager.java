/*
 * Publishes a log for public sharing and, alongside it, asks the server which of the log's
 * thumbnail and original media files still need uploading, then opens a LogSharePopup once every
 * answer is in. createShareLink and the two checkMediaStatus calls run as independent asynchronous
 * requests. Each one records its outcome in the shared flags and calls proceedWhenReady, which
 * does nothing until logPublished, thumbChecked and originChecked are all true, so the responses
 * can arrive in any order. On success the missing media are merged into the static mergedMedia
 * list for the upload step. If a check failed, the manager reruns that check and shows an error
 * popup. Subclasses supply setLoading.
 */
package com.vallerix.divecomputer.android.main.logbooks;

import app.session.SessionHolder;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.cache.SyncItem;
import app.login.AppUtils;
import app.net.PostRequestTask;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.popup.DiveroidPopup;
import com.vallerix.divecomputer.firebaseStorage.MediaUploadService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LogShareManager {
    public Context context;
    public LogObject logObject;
    public LogSharePopup sharePopup;

    /**
     * Set true once the thumbnail check has finished, whether it produced a list or failed;
     * thumbFailed tells which, and originChecked and originFailed do the same for originals.
     */
    public boolean thumbChecked;
    public ArrayList<SyncItem> thumbMedia;
    public boolean originChecked;
    public ArrayList<SyncItem> originMedia;
    public boolean thumbFailed;
    public boolean originFailed;

    /**
     * True only after the publish request returned a result; proceedWhenReady requires it, and
     * showErrorPopup and the failed-check branch reset it so later check results alone cannot open
     * the popup.
     */
    public boolean logPublished;
    public String shareUrl;

    /**
     * Static so it outlives this manager instance; LogSharePopup.dismiss sets it back to null.
     */
    public static ArrayList<SyncItem> mergedMedia;
    /**
     * Static like mergedMedia; proceedWhenReady replaces it each time the upload step is opened.
     */
    public static MediaUploadService.ProgressListener uploadListener;


    public LogShareManager(LogObject logObject, Context _cx) {
        context = _cx;
        this.logObject = logObject;
    }

    /**
     * Clears both thumbnail flags before a new request so proceedWhenReady waits for the fresh
     * answer instead of reusing the failed one; recheckOrigins does the same for originals.
     */
    public void recheckThumbs(Context _ct) {
        context = _ct;
        thumbFailed = false;
        thumbChecked = false;
        checkMediaStatus(true);
    }

    public void recheckOrigins(Context _ct) {
        context = _ct;
        originFailed = false;
        originChecked = false;
        checkMediaStatus(false);
    }

    /**
     * Resets logPublished first, so the share popup stays closed until createShareLink succeeds
     * again; both button listeners are empty.
     */
    public final void showErrorPopup() {
        logPublished = false;
        DiveroidPopup popup = new DiveroidPopup(context);

        popup.setPopupType(14)
                .setListener(new DiveroidPopup.Listener() {
                    @Override
                    public void onLeftBtn(View v) { }

                    @Override
                    public void onRightBtn(View v) { }
                });

        popup.show();
    }

    public final void checkMediaStatus(boolean isThumb) {
        // offline Case Check - 그냥 없는 걸루 하지뭐 - 이때는 무조건 에러가 발생하게 만듬
        if (!AppUtils.isNetworkConnected(context)) {

            if (isThumb) {
                thumbFailed = true;
                thumbChecked = true;
            } else {
                originFailed = true;
                originChecked = true;
            }
            proceedWhenReady();
            return;
        }

        PostRequestTask.PostCallback postCallback = new PostRequestTask.PostCallback() {
            @Override
            public void onResponse(String jsonResponse) {
                setLoading(false);
                JSONArray list;
                JSONObject jsonObject;
                // A null response leaves this check's flags unchanged and proceedWhenReady is not
                // called from this path, so the share flow keeps waiting.
                if(jsonResponse != null) {
                    try {
                        jsonObject = new JSONObject(jsonResponse);

                        if (jsonObject.has("status") && jsonObject.getString("status").equals("OK")) {
                            if (isThumb) {
                                // Each OK answer builds a fresh list, so a recheck replaces
                                // earlier entries instead of adding duplicates; an empty misThumb
                                // array gives an empty list, which still counts as a finished
                                // check.
                                thumbMedia = new ArrayList<>();
                                list = jsonObject.getJSONArray("misThumb");
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject item = (JSONObject) list.get(i);

                                    SyncItem media = new SyncItem(-1, item.getString("fileName"));

                                    media.mediaID = item.getLong("mediaID");
                                    media.logID = item.getLong("logID");

                                    thumbMedia.add(media);
                                }
                                thumbChecked = true;
                            } else {
                                originMedia = new ArrayList<>();
                                list = jsonObject.getJSONArray("misOrigin");
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject item = (JSONObject) list.get(i);
                                    SyncItem media = new SyncItem(-1, item.getString("fileName"));
                                    media.mediaID = item.getLong("mediaID");
                                    media.logID = item.getLong("logID");

                                    originMedia.add(media);
                                }
                                originChecked = true;
                            }
                            proceedWhenReady();
                        } else {
                            // Any status other than OK marks the check failed, which makes
                            // proceedWhenReady rerun it.
                            if (isThumb) {
                                thumbFailed = true;
                                thumbChecked = true;
                            } else {
                                originFailed = true;
                                originChecked = true;
                            }
                            proceedWhenReady();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, R.string.problem_occurs_please_try_later, Toast.LENGTH_LONG).show();
                    }
                }
            }
        };

        PostRequestTask postRequestTask;

        if (isThumb) {
             postRequestTask = new PostRequestTask(context, "https://functions.example/media_check_thumb", postCallback);
        } else {
            postRequestTask = new PostRequestTask(context, "https://functions.example/media_check_origin", postCallback);
        }

        // Parameters go as alternating name and value strings, naming the current user and this
        // log.
        postRequestTask.execute("userID", SessionHolder.getCurrentUser().getUid(), "logID", Long.toString(logObject.getLogID()));
    }

    /**
     * Publishes the log and stores the resulting public URL; offline it only shows a toast and
     * leaves every flag unchanged.
     */
    public void createShareLink() {
        if (!AppUtils.isNetworkConnected(context)) {
            Toast.makeText(context, context.getString(R.string.imgupload_networkerror), Toast.LENGTH_SHORT).show();
            return;
        }

        // Cleared before the request so a link from an earlier run cannot satisfy proceedWhenReady
        // while this one is pending.
        logPublished = false;

        setLoading(true);
        new PostRequestTask(context, "https://functions.example/append_log_to_public", new PostRequestTask.PostCallback() {
            @Override
            public void onResponse(String jsonResponse) {
                setLoading(false);
                if (jsonResponse != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        // A reply counts as published only with status OK and a result field; the
                        // result is appended to the share host to form shareUrl, and every other
                        // outcome shows the error popup.
                        if (jsonObject.has("status") && jsonObject.getString("status").equals("OK") && jsonObject.has("result")) {
                            shareUrl = "http://share.example/" + jsonObject.getString("result");
                            logPublished = true;
                            proceedWhenReady();
                        } else {
                            showErrorPopup();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorPopup();
                    }
                } else {
                    showErrorPopup();
                }
            }
        }).execute("userID", SessionHolder.getCurrentUser().getUid(), "tripID", Long.toString(logObject.getLogTripId()), "logID", Long.toString(logObject.getLogID()), "logicVersion", "1");
    }


    /**
     * Gate called from every request callback; it acts only when the publish call and both media
     * checks have all finished.
     */
    public final void proceedWhenReady() {
        if (logPublished && originChecked && thumbChecked) {
            if (!originFailed && !thumbFailed) {
                //upload progressBarService 서비스 돌리기 위한 merged 미디어 캐쉬.
                mergedMedia = new ArrayList<>();
                // Originals are added before thumbnails; for example 2 missing originals and 3
                // missing thumbnails give a five-item list and a popup created with itemCount 5.
                mergedMedia.addAll(originMedia);
                mergedMedia.addAll(thumbMedia);
                // With nothing to upload the popup opens straight on the copy and share choices.
                if (mergedMedia.size() == 0) {
                    sharePopup = new LogSharePopup(context, 0, shareUrl);
                    sharePopup.showShareChoice();
                } else {
                    sharePopup = new LogSharePopup(context, mergedMedia.size(), shareUrl);
                    // Maps upload service states to popup updates: 1 moves the progress bar, 2
                    // shows completion, 3 shows failure; other states are ignored.
                    uploadListener = new MediaUploadService.ProgressListener() {
                        @Override
                        public void onStatusChanged(int state, int progress, int total, String error_msg) {
                            if (state == 3) {
                                sharePopup.showUploadFailed();
                            } else if (state == 1) {
                                sharePopup.updateProgress(total, progress);
                            } else if (state == 2) {
                                sharePopup.showUploadComplete();
                            }
                        }
                    };
                    sharePopup.showUploadStep();
                }


            } else {
                // Cleared before rechecking because an offline recheck calls proceedWhenReady at
                // once; with logPublished false that call returns without looping, and the popup
                // cannot open until createShareLink is called again.
                logPublished = false;
                if (originFailed) {
                    recheckOrigins(context);
                }
                if (thumbFailed) {
                    recheckThumbs(context);
                }
                showErrorPopup();
            }
        }

    }

    // shows or hides the loading indicator
    public abstract void setLoading(boolean b);
}
