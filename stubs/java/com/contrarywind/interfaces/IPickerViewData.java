// Stand-in for Android-PickerView (not served here): an option item that supplies its own picker text.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
