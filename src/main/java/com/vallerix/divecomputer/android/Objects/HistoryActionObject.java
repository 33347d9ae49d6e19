/*
 * Plain data holder for one history entry: five public fields that the full constructor fills in
 * one call, with a getter and setter for each. The fields are public, so code may also read or
 * write them directly without the accessors.
 */
package com.vallerix.divecomputer.android.Objects;

public class HistoryActionObject {

    public int id;
    public int actionType;
    public String action;
    public int tableID;
    public String actionDate;

    public HistoryActionObject(int id, int actionType, String action, int tableID, String actionDate) {
        this.id = id;
        this.actionType = actionType;
        this.action = action;
        this.tableID = tableID;
        this.actionDate = actionDate;
    }

    /**
     * Leaves the int fields at 0 and action and actionDate null until setters or direct assignment
     * fill them.
     */
    public HistoryActionObject() {

    }


    public String getAction() {
        return action;
    }

    public String getActionDate() {
        return actionDate;
    }

    public int getActionType() {
        return actionType;
    }

    public int getId() {
        return id;
    }

    public int getTableID() {
        return tableID;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActionDate(String actionDate) {
        this.actionDate = actionDate;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTableID(int tableID) {
        this.tableID = tableID;
    }


}
