/*
 * Selects the dive logs whose log type is 2 from a given list and flattens their media lists, in
 * log order, into one mediaObjects list.
 */
package com.vallerix.divecomputer.android.imgapi;

import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class PhotosControl {

    public static class GalleryPhoto{

    }

    public ArrayList<LogObject> diveLogs;
    public ArrayList<MediaObject> mediaObjects;

    public PhotosControl(Activity activity,ArrayList<LogObject> diveLogs){

        loadLogs(diveLogs);

        Calendar todayCalendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Both lists are replaced on each call, so repeated calls do not accumulate, and the caller's
     * list is only read.
     */
    public void loadLogs(ArrayList<LogObject> diveLogs){
        this.mediaObjects = new ArrayList<>();
        this.diveLogs = new ArrayList<>();
        for(int i=0; i<diveLogs.size(); i++){
            if(diveLogs.get(i).getLogType() == 2){
                this.diveLogs.add(diveLogs.get(i));
            }
        }
        for(LogObject diveLog : this.diveLogs){
            mediaObjects.addAll(diveLog.getMediaList());
        }
    }
}
