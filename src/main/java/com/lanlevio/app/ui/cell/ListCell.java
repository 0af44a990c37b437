/*
 * Callback through which a list cell is handed one item, its position and its adapter.
 */
package com.lanlevio.app.ui.cell;

import android.widget.BaseAdapter;

public interface ListCell {
	public void onGetData(Object data, int position, BaseAdapter adapter);
}
