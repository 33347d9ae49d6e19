/*
 * Moves dive records stored as XML on external storage into the app database, and shows a
 * horizontal progress dialog while the task runs. Before the background work starts, readDiveXml
 * parses Diveroid/<userName>/diveroidData.xml with a pull parser. It fills two lists of
 * ContentValues, one for dive log rows and one for dive data rows, and sets ready. The background
 * step then inserts a user_table row and passes both lists, logs first, as one batch to the
 * reader's insertRecords, along with this task. When the task ends, the callback fires and the
 * dialog is dismissed. Static helpers list the folders that still hold an XML file and rename
 * those files so they are no longer listed.
 */
package com.vallerix.divecomputer.android.untilogin.dbmove;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import app.database.DatabaseManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * onPreExecute, onProgressUpdate and onPostExecute run on the UI thread and doInBackground on a
 * worker thread. Each progress value is a String array whose first element selects the action.
 */
public class XmlDataToDB extends AsyncTask<Void, String, Void> {
    /**
     * Deletes records during parsing, resolves event-name URIs to paths and performs the batch
     * insert.
     */
    public V1ToV1_0_1Reader dataReader;
    /**
     * Dive data rows, each tagged with the Log_Id of the LogRecord it was read under. Every
     * readDiveXml call rebuilds this list once the file is open, and it is null until the first
     * such call.
     */
    public ArrayList<ContentValues> diveDataValues;
    /**
     * Log rows: one for each LogRecord that closed with a matching id and had at least one dive
     * data entry.
     */
    public ArrayList<ContentValues> logValues;
    /**
     * Set false when readDiveXml starts and true once the file is open and parsing begins.
     * writeRows does nothing while it is false, so a missing file leads to no inserts.
     */
    public boolean ready;
    public final String userName;
    /**
     * Counts progress increments since the last reset and is kept in step with the dialog's own
     * progress.
     */
    public int progressCount = 0;
    public final ProgressDialog progressDialog; //プログレスダイアログ

    /**
     * Called from onPostExecute on the UI thread after the work finishes, so it must be non-null
     * by then.
     */
    public Callback callback;
    //コールバック
    public abstract static class Callback {
        public abstract void onFinished();
    }

    /**
     * userName serves both as the folder name under Diveroid that is read and as the stored user
     * name. The dialog is only configured and shown later, in onPreExecute.
     */
    public XmlDataToDB(Context context, String userName, Callback callback) {
        this.callback = callback;
        this.userName = userName;
        dataReader = new V1ToV1_0_1Reader(context);
        progressDialog = new ProgressDialog(context);
    }

    /**
     * Renames diveroidData.xml to diveroidData_end.xml in each direct subfolder of Diveroid that
     * holds one. Because the filter requires diveroidData.xml, archived folders then drop out of
     * listDataFolders.
     */
    public static void archiveDataFiles() {
        FilenameFilter fileFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Accepts an entry only when it contains diveroidData.xml, so plain files and
                // folders without that file are skipped.
                return new File(dir.getPath() + File.separator + name + File.separator + "diveroidData.xml").exists();
            }
        };
        File diveFolder = new File(Environment.getExternalStorageDirectory().getPath(), "Diveroid/");
        File[] children = diveFolder.listFiles(fileFilter);
        // listFiles gives null when the folder is missing or unreadable, and in that case nothing
        // is renamed.
        if (children == null) {
            return;
        }
        for (int count = 0; count < children.length; count++) {
            new File(children[count].getPath() + File.separator + "diveroidData.xml").renameTo(new File(children[count].getPath() + File.separator + "diveroidData_end.xml"));
        }
    }

    /**
     * Returns the bare names, not paths, of the Diveroid subfolders that still hold
     * diveroidData.xml; these are the names readDiveXml expects as folderName. A missing folder
     * yields an empty array instead of null.
     */
    public static String[] listDataFolders() {
        FilenameFilter fileFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return new File(dir.getPath() + File.separator + name + File.separator + "diveroidData.xml").exists();
            }
        };
        File diveFolder = new File(Environment.getExternalStorageDirectory().getPath(), "Diveroid/");
        File[] children = diveFolder.listFiles(fileFilter);
        if (children == null) {
            return new String[0];
        }
        String[] result = new String[children.length];
        for (int count = 0; count < result.length; count++) {
            result[count] = children[count].getName();
            Log.d("XmlDataToDB", "path = " + children[count].getPath());
        }
        return result;
    }

    /**
     * Does the insert work and is called from doInBackground, so it runs off the UI thread.
     */
    public Void runInBackground() {
        writeRows();
        return null;
    }

    /**
     * Acts only when the last parse opened the file. It first writes the user row, then sends one
     * batch of log rows followed by dive data rows.
     */
    public void writeRows() {
        if (ready) {
            // The user row always uses _id 1. A null user name is stored as the text 'null',
            // because the null is concatenated into the values string.
            ArrayList<DatabaseManager.RowValues> values = new ArrayList<>();
            // the user name goes into a SQL literal, so single quotes are doubled
            dataReader.insertRecord("user_table", " _id, User_Name", " 1, '" + (userName == null ? null : userName.replace("'", "''")) + "'");
            // Log rows are queued before dive data rows, so the batch keeps that order.
            for (int i = 0; i < logValues.size(); ++i) {
                values.add(new DatabaseManager.RowValues("log_table", logValues.get(i)));
            }
            for (int i = 0; i < diveDataValues.size(); ++i) {
                values.add(new DatabaseManager.RowValues("dive_data_table", diveDataValues.get(i)));
            }
            dataReader.insertRecords(values, this);
        }
    }

    /**
     * Gives the dialog maximum for the first stage: one step per hundred rows in each list, each
     * rounded down separately. For example, 250 dive data rows and 130 logs give 2 + 1 = 3, and
     * fewer than 100 of each gives 0. It throws if a list is still null.
     */
    public int progressSteps() {
        int result = 0;
        result = result + (diveDataValues.size() / 100);
        result = result + (logValues.size() / 100);
        return result;
    }

    /**
     * Publishes "upState", which onProgressUpdate turns into a one-step increment on the UI
     * thread. Because the method is synchronized, callers on different threads publish one at a
     * time.
     */
    public synchronized void notifyStepDone() {
        publishProgress("upState");
    }

    @Override
    public Void doInBackground(Void... params) {
        return runInBackground();
    }

    /**
     * Runs on the UI thread, so the whole XML file is parsed there before any background work
     * starts, and the dialog maximum reflects the parsed row counts. If the file could not be
     * opened on a fresh task, the lists are null and progressSteps throws; the exception is logged
     * and the dialog is not shown.
     */
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Passing false keeps the XML file on disk after parsing.
        readDiveXml(false, userName);
        try {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("Backup Previous Data");
            progressDialog.setMax(progressSteps());
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            this.progressCount = 0;
            progressDialog.show();
        } catch (Exception e) {
            Log.e("ProgressError", "Error=" + e.getMessage());
        }
    }

    @Override
    public void onPostExecute(Void result) {
        // The callback is told first and the dialog is dismissed afterwards; dismiss errors are
        // only logged.
        super.onPostExecute(result);
        callback.onFinished();
        try {
            progressDialog.dismiss();
            return;
        } catch (Exception e) {
            Log.e("ProgressError", "Error=" + e.getMessage());
            return;
        }
    }

    @Override
    public void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        try {
            if (values[0].equals("changeStage")) {
                progressDialog.setMessage(values[1]);
                progressDialog.setMax(Integer.parseInt(values[2]));
                progressDialog.setProgress(0);
                this.progressCount = 0;
            } else if (values[0].equals("upState")) {
                this.progressCount++;
                progressDialog.incrementProgressBy(1);
            }
        } catch (Exception e) {
            Log.e("ProgressError", "Error=" + e.getMessage());
        }
    }

    /**
     * Parses <external storage>/Diveroid/<folderName>/diveroidData.xml. Start tags set flags for
     * the open element and their attributes fill the current record's fields, and text events fill
     * the flagged text field. End tags of LogRecord_N and DiveData_N turn those fields into
     * ContentValues. Any exception stops parsing and is logged, and rows collected up to that
     * point are kept.
     */
    public boolean readDiveXml(boolean delete, String folderName) {
        this.ready = false;
        String androidId = folderName;
        // Example: folder name abc123 resolves to <external
        // storage>/Diveroid/abc123/diveroidData.xml.
        String fullPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "Diveroid/" + androidId + "/diveroidData.xml";
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser lXmlPullParser = factory.newPullParser();
            File DiveXmlFile = new File(fullPath);
            // A missing file throws here, before ready is set, so writeRows will skip the inserts.
            InputStream lIS = new FileInputStream(DiveXmlFile);
            String lLocation = "";
            String lStart_datetime = "";
            String lEnd_datetime = "";
            String lDive_Log = "";
            double lLatitude = 0.0d;
            double lLongitude = 0.0d;
            float lDive_Time = 0.0f;
            float lMaximum_Depth = 0.0f;
            float lAverage_Temperature = 0.0f;
            int lWeather = 0;
            int lCondition = 0;
            float lNitrox_Level = 0.0f;
            int lRec_id = 0;
            int lDiveDataTagId = 0;
            int lLog_id = 0;
            int lType = 0;
            float lElapsed_time = 0.0f;
            float lDepth = 0.0f;
            int lUpdateFlag = 0;
            int lDive_Log_Count = 0;
            float lTemperature = 0.0f;
            float lPressure = 0.0f;
            String lEvent_Name = "";
            // A null encoding lets the parser detect the encoding from the input.
            lXmlPullParser.setInput(lIS, (String) null);
            int lCurrentEvent = lXmlPullParser.getEventType();
            this.diveDataValues = new ArrayList<>();
            this.logValues = new ArrayList<>();
            // From here on, ready stays true even if a later parse error aborts the loop.
            this.ready = true;
            boolean lInDocument = false;
            boolean lInDiveLog = false;
            boolean lInLocation = false;
            boolean lInStart_datetime = false;
            boolean lInEnd_datetime = false;
            boolean lInDive_Log = false;
            boolean lInLogRecord = false;
            boolean lInDiveData = false;
            int lAttributeCount = lXmlPullParser.getAttributeCount();
            int lDiveDataCount = 0;
            // The event codes are XmlPullParser constants: 0 start document, 1 end document, 2
            // start tag, 3 end tag, 4 text. The loop runs until the end of the document.
            while (lCurrentEvent != 1) {
                // No event is handled until the start-document event has been seen.
                if (!lInDocument) {
                    if (lCurrentEvent == 0) {
                        lInDocument = true;
                    }
                } else if (lCurrentEvent == 2) {
                    String lTag = lXmlPullParser.getName();
                    // Outside a DiveLog element only the DiveLog start tag matters, and the text
                    // flags are cleared so stray text is ignored.
                    if (!lInDiveLog) {
                        lInLocation = false;
                        lInStart_datetime = false;
                        lInEnd_datetime = false;
                        lInDive_Log = false;
                        if (lTag.equalsIgnoreCase("DiveLog")) {
                            lInDiveLog = true;
                        }
                    } else {
                        // Tag names carry the record id as a suffix: LogRecord_12 has the
                        // 10-character prefix LogRecord_ and the id 12. The strict length check
                        // skips a bare LogRecord_ tag, and a non-numeric suffix throws and ends
                        // parsing.
                        if (lTag.length() > "LogRecord_".length()) {
                            String lLogRecordId = lTag.substring(0, "LogRecord_".length());
                            String lRecIdTxt = lTag.substring("LogRecord_".length());
                            if (lLogRecordId.equalsIgnoreCase("LogRecord_")) {
                                lInLogRecord = true;
                                lLog_id = Integer.parseInt(lRecIdTxt);
                                Log.d("GlobalConfig", "xmlReadDiveRecord: LogRecord id = " + Integer.toString(lLog_id));
                                // Each new LogRecord resets every log and dive data field, so no
                                // values carry over from the previous record. lInDiveData is also
                                // cleared, so this tag's own attributes are read as log fields.
                                lUpdateFlag = 0;
                                lLocation = "";
                                lLatitude = 0.0d;
                                lLongitude = 0.0d;
                                lStart_datetime = "";
                                lEnd_datetime = "";
                                lDive_Time = 0.0f;
                                lMaximum_Depth = 0.0f;
                                lAverage_Temperature = 0.0f;
                                lWeather = 0;
                                lCondition = 0;
                                lDive_Log = "";
                                lNitrox_Level = 0.0f;
                                lDive_Log_Count = 0;
                                lInDiveData = false;
                                lDiveDataCount = 0;
                                lRec_id = 0;
                                lType = 0;
                                lElapsed_time = 0.0f;
                                lDepth = 0.0f;
                                lTemperature = 0.0f;
                                lPressure = 0.0f;
                                lEvent_Name = "";
                            }
                        }
                        // Before Dive_Data_Table opens, a start tag chooses which text field the
                        // next text event fills; any other tag clears the flags.
                        if (!lInDiveData) {
                            lInLocation = false;
                            lInStart_datetime = false;
                            lInEnd_datetime = false;
                            lInDive_Log = false;
                            if (lTag.equalsIgnoreCase("Location")) {
                                lInLocation = true;
                            } else if (lTag.equalsIgnoreCase("Start_Datetime")) {
                                lInStart_datetime = true;
                            } else if (lTag.equalsIgnoreCase("End_Datetime")) {
                                lInEnd_datetime = true;
                            } else if (lTag.equalsIgnoreCase("Dive_Log")) {
                                lInDive_Log = true;
                            } else if (lTag.equalsIgnoreCase("Dive_Data_Table")) {
                                lInDiveData = true;
                            }
                        } else {
                            // Inside Dive_Data_Table only DiveData_N tags matter. Each resets the
                            // per-entry fields and stores N so the matching end tag can be
                            // checked.
                            lInLocation = false;
                            lInStart_datetime = false;
                            lInEnd_datetime = false;
                            if (lTag.length() > "DiveData_".length()) {
                                String lDiveDataId = lTag.substring(0, "DiveData_".length());
                                String lRecIdTxt2 = lTag.substring("DiveData_".length());
                                if (lDiveDataId.equalsIgnoreCase("DiveData_")) {
                                    lDiveDataTagId = Integer.parseInt(lRecIdTxt2);
                                    lType = 0;
                                    lElapsed_time = 0.0f;
                                    lRec_id = 0;
                                    lDepth = 0.0f;
                                    lTemperature = 0.0f;
                                    lPressure = 0.0f;
                                    lEvent_Name = "";
                                }
                            }
                            lInDive_Log = false;
                        }
                    }
                    // Attributes are routed by section: outside Dive_Data_Table they set log
                    // fields, and inside it they set fields of the current dive data entry. Names
                    // are compared case-insensitively, unknown names are ignored, and a value that
                    // does not parse as a number ends parsing.
                    lAttributeCount = lXmlPullParser.getAttributeCount();
                    if (lAttributeCount > 0) {
                        for (int i = 0; i < lAttributeCount; i++) {
                            String lAttributeName = lXmlPullParser.getAttributeName(i);
                            String lAttributeValue = lXmlPullParser.getAttributeValue(i);
                            if (!lInDiveData) {
                                if (lAttributeName.equalsIgnoreCase("Update_Flag")) {
                                    lUpdateFlag = Integer.parseInt(lAttributeValue);
                                } else if (lAttributeName.equalsIgnoreCase("Latitude")) {
                                    lLatitude = Double.parseDouble(lAttributeValue);
                                } else if (lAttributeName.equalsIgnoreCase("Longitude")) {
                                    lLongitude = Double.parseDouble(lAttributeValue);
                                } else if (lAttributeName.equalsIgnoreCase("Dive_Time")) {
                                    lDive_Time = Float.parseFloat(lAttributeValue);
                                } else if (lAttributeName.equalsIgnoreCase("Maximum_Depth")) {
                                    lMaximum_Depth = Float.parseFloat(lAttributeValue);
                                } else if (lAttributeName.equalsIgnoreCase("Average_Temperature")) {
                                    lAverage_Temperature = Float.parseFloat(lAttributeValue);
                                } else if (lAttributeName.equalsIgnoreCase("Weather")) {
                                    lWeather = Integer.parseInt(lAttributeValue);
                                } else if (lAttributeName.equalsIgnoreCase("Condition")) {
                                    lCondition = Integer.parseInt(lAttributeValue);
                                } else if (lAttributeName.equalsIgnoreCase("Nitrox_Level")) {
                                    lNitrox_Level = Float.parseFloat(lAttributeValue);
                                } else if (lAttributeName.equalsIgnoreCase("Dive_Log_Count")) {
                                    lDive_Log_Count = Integer.parseInt(lAttributeValue);
                                }
                            } else if (lAttributeName.equalsIgnoreCase("_id")) {
                                lRec_id = Integer.parseInt(lAttributeValue);
                            } else if (lAttributeName.equalsIgnoreCase("Type")) {
                                lType = Integer.parseInt(lAttributeValue);
                            } else if (lAttributeName.equalsIgnoreCase("Elapsed_Time")) {
                                lElapsed_time = Float.parseFloat(lAttributeValue);
                            } else if (lAttributeName.equalsIgnoreCase("Depth")) {
                                lDepth = Float.parseFloat(lAttributeValue);
                            } else if (lAttributeName.equalsIgnoreCase("Temperature")) {
                                lTemperature = Float.parseFloat(lAttributeValue);
                            } else if (lAttributeName.equalsIgnoreCase("Pressure")) {
                                lPressure = Float.parseFloat(lAttributeValue);
                            } else if (lAttributeName.equalsIgnoreCase("Event_Name")) {
                                lEvent_Name = lAttributeValue;
                            }
                        }
                    }
                } else if (lCurrentEvent == 3) {
                    String lTag2 = lXmlPullParser.getName();
                    // Closing DiveLog leaves every section, so later start tags go back through
                    // the outer DiveLog check.
                    if (lTag2.equalsIgnoreCase("DiveLog")) {
                        lInDiveLog = false;
                        lInLogRecord = false;
                        lInDiveData = false;
                    }
                    if (lInDiveLog && lInLogRecord) {
                        if (lTag2.length() > "LogRecord_".length()) {
                            String lLogRecordId2 = lTag2.substring(0, "LogRecord_".length());
                            String lRecIdTxt3 = lTag2.substring("LogRecord_".length());
                            if (lLogRecordId2.equalsIgnoreCase("LogRecord_")) {
                                // A LogRecord produces a row only when its end tag carries the
                                // same id as its start tag; a mismatch is just logged. Either way,
                                // the record and dive data sections are left.
                                if (lLog_id == Integer.parseInt(lRecIdTxt3)) {
                                    Log.d("GlobalConfig", "xmlReadDiveRecord: LogRecord end (" + Integer.toString(lLog_id) + ")");
                                    // A record with no dive data entries produces no log row;
                                    // instead, rows with Log_Id 0 are deleted from
                                    // dive_data_table.
                                    if (lDiveDataCount == 0) {
                                        this.dataReader.deleteRecord("dive_data_table", "Log_Id=" + 0);
                                    } else if (lDiveDataCount > 0 && this.ready) {
                                        ContentValues lValues = new ContentValues();
                                        // The log row uses the record's id as _id, and dive data
                                        // rows refer to it through Log_Id.
                                        lValues.put("_id", Integer.valueOf(0 + lLog_id));
                                        lValues.put("Update_Flag", Integer.valueOf(lUpdateFlag));
                                        lValues.put("Location", lLocation);
                                        lValues.put("Latitude", Double.valueOf(lLatitude));
                                        lValues.put("Longitude", Double.valueOf(lLongitude));
                                        lValues.put("Start_Datetime", lStart_datetime);
                                        lValues.put("End_Datetime", lEnd_datetime);
                                        lValues.put("Dive_Time", Float.valueOf(lDive_Time));
                                        lValues.put("Maximum_Depth", Float.valueOf(lMaximum_Depth));
                                        lValues.put("Average_Temperature", Float.valueOf(lAverage_Temperature));
                                        lValues.put("Weather", Integer.valueOf(lWeather));
                                        lValues.put("Condition", Integer.valueOf(lCondition));
                                        lValues.put("Dive_Log", lDive_Log);
                                        lValues.put("Nitrox_Level", Float.valueOf(lNitrox_Level));
                                        lValues.put("Dive_Log_Count", Integer.valueOf(lDive_Log_Count));
                                        this.logValues.add(lValues);
                                    }
                                } else {
                                    Log.d("GlobalConfig", "xmlReadDiveRecord: LogRecord mismatch in END_TAG (" + Integer.toString(lLog_id) + "!=" + lRecIdTxt3 + ")");
                                }
                                // Clearing lInDiveData here also stops the dive data branch below
                                // from handling this same end tag.
                                lInDiveData = false;
                                lInLogRecord = false;
                            }
                        }
                        if (lInDiveData) {
                            // The table's own end tag leaves the entries section. Its name does
                            // not begin with the DiveData_ prefix, so the check below does nothing
                            // for it.
                            if (lTag2.equalsIgnoreCase("Dive_Data_Table")) {
                                lInDiveData = false;
                            }
                            if (lTag2.length() > "DiveData_".length()) {
                                String lLogRecordId3 = lTag2.substring(0, "DiveData_".length());
                                String lRecIdTxt4 = lTag2.substring("DiveData_".length());
                                if (lLogRecordId3.equalsIgnoreCase("DiveData_")) {
                                    if (lDiveDataTagId == Integer.parseInt(lRecIdTxt4)) {
                                        if (this.ready) {
                                            // Before the first entry of a record is stored,
                                            // existing dive_data_table rows with that Log_Id are
                                            // deleted at once, during parsing. The new rows are
                                            // only inserted later, by writeRows. lDiveDataCount
                                            // restarts at 0 on each LogRecord start.
                                            if (lDiveDataCount == 0) {
                                                this.dataReader.deleteRecord("dive_data_table", "Log_Id=" + Integer.toString(lLog_id));
                                            }
                                            // For types 3 and 4, an event name containing // is
                                            // treated as a URI and reduced to the file name of its
                                            // resolved path. For example, a path ending in
                                            // /Pictures/a.jpg gives a.jpg, and a URI that resolves
                                            // to no path leaves the name empty.
                                            if ((lType == 3 || lType == 4) && lEvent_Name.contains("//")) {
                                                String lFilePath = this.dataReader.getPathFromUri(Uri.parse(lEvent_Name));
                                                if (lFilePath == null || lFilePath.equals("")) {
                                                    lEvent_Name = "";
                                                } else {
                                                    lEvent_Name = lFilePath.substring(lFilePath.lastIndexOf("/") + 1);
                                                }
                                            }
                                            ContentValues values2 = new ContentValues();
                                            values2.put("_id", Integer.valueOf(lRec_id));
                                            values2.put("Type", Integer.valueOf(lType));
                                            values2.put("Elapsed_Time", Float.valueOf(lElapsed_time));
                                            values2.put("Depth", Float.valueOf(lDepth));
                                            values2.put("Temperature", Float.valueOf(lTemperature));
                                            values2.put("Pressure", Float.valueOf(lPressure));
                                            values2.put("Event_Name", lEvent_Name);
                                            // Event_Text is always stored empty.
                                            values2.put("Event_Text", "");
                                            values2.put("Log_Id", Integer.valueOf(0 + lLog_id));
                                            this.diveDataValues.add(values2);
                                        }
                                        // The count rises for each DiveData end tag whose id
                                        // matches, and it decides whether the record gets a log
                                        // row or the Log_Id 0 delete.
                                        lDiveDataCount++;
                                    } else {
                                        Log.d("GlobalConfig", "xmlReadDiveRecord: DiveData mismatch in END_TAG (" + Integer.toString(lDiveDataTagId) + "!=" + lRecIdTxt4 + ")");
                                    }
                                }
                            }
                        }
                    }
                } else if (lCurrentEvent == 4) {
                    // Each flag takes only the first text event after its start tag and is then
                    // cleared. Whitespace-only text leaves the value that was reset at the record
                    // start.
                    if (lInLocation) {
                        if (!lXmlPullParser.isWhitespace()) {
                            lLocation = lXmlPullParser.getText();
                        }
                        Log.d("GlobalConfig", "xmlReadDiveRecord: location = " + lLocation);
                        lInLocation = false;
                    } else if (lInStart_datetime) {
                        if (!lXmlPullParser.isWhitespace()) {
                            lStart_datetime = lXmlPullParser.getText();
                        }
                        Log.d("GlobalConfig", "xmlReadDiveRecord: start_datetime = " + lStart_datetime);
                        lInStart_datetime = false;
                    } else if (lInEnd_datetime) {
                        if (!lXmlPullParser.isWhitespace()) {
                            lEnd_datetime = lXmlPullParser.getText();
                        }
                        Log.d("start_datetime", "xmlReadDiveRecord: end_datetime = " + lEnd_datetime);
                        lInEnd_datetime = false;
                    } else if (lInDive_Log) {
                        if (!lXmlPullParser.isWhitespace()) {
                            lDive_Log = lXmlPullParser.getText();
                        }
                        Log.d("GlobalConfig", "xmlReadDiveRecord: dive_log_text = " + lDive_Log);
                        lInDive_Log = false;
                    }
                }
                lCurrentEvent = lXmlPullParser.next();
            }
            // The file is deleted only when the whole document was read without an exception.
            if (delete) {
                DiveXmlFile.delete();
            }
        } catch (XmlPullParserException e) {
            Log.e("GlobalConfig", "xmlReadDiveRecord: XmlPullParserException=" + e.toString());
        } catch (IOException e2) {
            Log.e("GlobalConfig", "xmlReadDiveRecord: IOException=" + e2.toString());
        } catch (Exception e3) {
            Log.e("GlobalConfig", "xmlReadDiveRecord: Exception=" + e3.toString());
        }
        // Returns true on every path, including failures, so callers must check ready and the
        // lists to learn what was read.
        return true;
    }
}
