/*
 * Shows a list of labelled checkboxes whose starting checks come from selectedCheckboxList. The
 * same array the caller passed in is kept, flipped in place on each row click and handed to the
 * listener on OK, so the caller's array changes as the user taps. Cancel only dismisses, but any
 * toggles already made remain in that array.
 */
package uk.co.quarator.android.iplayerradio.dialogBuilders;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import uk.co.quarator.android.iplayerradio.R;

public class MultiChoiceDialog extends CustomPickerDialogBuilder {

    private ListView mListView;
    private MultiChoicePickerListener mPickerListener;
    private boolean[] mSelectedCheckboxList;
    private String[] mCheckboxList;

    public MultiChoiceDialog(Context context, int layoutId, String[] checkboxList,
            boolean[] selectedCheckboxList, MultiChoicePickerListener pickerListener) {
        super(context, layoutId);
        mCheckboxList = checkboxList;
        mSelectedCheckboxList = selectedCheckboxList;
        mPickerListener = pickerListener;
        mListView = (ListView) mView.findViewById(R.id.multiChoiceList);
        mListView.setAdapter(getAdapter());
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Each true entry checks the row at the same index, so the two arrays are expected to line
        // up index by index.
        int i;
        for (i = 0; i < mSelectedCheckboxList.length; i++) {
            if (mSelectedCheckboxList[i]) {
                mListView.setItemChecked(i, true);
            }
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView keeps its own check state; this flip mirrors each click into the
                // array that OK reports.
                mSelectedCheckboxList[position] = !mSelectedCheckboxList[position];
            }
        });
        mBuilder.setPositiveButton(mContext.getString(R.string.alert_dialog_ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPickerListener.onPickedValue(mSelectedCheckboxList);
                        mDialogFragment.dismiss();
                    }
                });
        mBuilder.setNegativeButton(mContext.getString(R.string.alert_dialog_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogFragment.dismiss();
                    }
                });
    }

    private ListAdapter getAdapter() {
        // Each row is inflated from check_box_list_layout, and the label text goes into its text1
        // view.
        return new ArrayAdapter<String>(mContext, R.layout.check_box_list_layout, R.id.text1,
                mCheckboxList);
    }

    public interface MultiChoicePickerListener {
        public void onPickedValue(boolean[] checkedArray);
    }
}
