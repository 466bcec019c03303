/*
 * Bundles the rosters for one employee on one date, and filters on the id and date joined by an
 * underscore; for example, employee_id 7 with date D gives 7_D.
 */
package com.belvinor.pinshiftmanager.model;

import com.evrencoskun.tableview.filter.IFilterableModel;

import java.util.ArrayList;

public class CellRoster implements IFilterableModel {

    ArrayList<Roster> rosters;
    int employee_id;
    String date;

    public CellRoster(ArrayList<Roster> rosters, int employee_id, String date) {
        this.rosters = rosters;
        this.employee_id = employee_id;
        this.date = date;
    }

    public ArrayList<Roster> getRosters(){ return rosters; }

    @Override
    public String getFilterableKeyword() {
        return employee_id + "_" + date;
    }
}
