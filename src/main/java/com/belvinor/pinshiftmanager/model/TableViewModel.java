/*
 * Supplies fixed table data: six lists of six cells each, where every cell list holds its own new
 * Roster, plus empty row and column header lists.
 */
package com.belvinor.pinshiftmanager.model;

import java.util.ArrayList;
import java.util.List;

public class TableViewModel {
  public List<List<ArrayList<Roster>>> getCellList() {
    List<List<ArrayList<Roster>>> cellList = new ArrayList<>();

    // 6x6 grid, each cell holding one empty Roster
    for (int i = 0; i < 6; i++) {
      List<ArrayList<Roster>> one_one = new ArrayList<>();
      for(int j =0;j<6;j++){
        ArrayList<Roster> one =  new ArrayList<Roster>();
        Roster r0 = new Roster();
        one.add(r0);


        one_one.add(one);
      }
      cellList.add(one_one);
    }

    return cellList;
  }

  public ArrayList<Employee> getRowHeaderList() {
    // Each call returns a new, empty list.
    return new ArrayList<>();
  }

  public ArrayList<RosterDate> getColumnHeaderList() {
    return new ArrayList<>();
  }
}
