// Stand-in for PickerView's IPickerViewData (not served by any registry): an item that gives the
// text a picker row shows for it.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
