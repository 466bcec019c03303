// Stand-in for TableView's IFilterableModel (the library is not served by any registry): only the members this app calls.
package com.evrencoskun.tableview.filter;

/** A table item that can be matched against a filter text through its keyword. */
public interface IFilterableModel {

    String getFilterableKeyword();
}
