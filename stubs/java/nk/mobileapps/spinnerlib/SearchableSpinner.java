// Stand-in for nk.mobileapps.spinnerlib (no registry serves it): a Spinner of SpinnerData whose
// first row is a "Select" hint. Picking a row reports it to the SpinnerListener with its position in
// the list, or -1 for the hint; the selection lists stay empty while nothing is chosen.
package nk.mobileapps.spinnerlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class SearchableSpinner extends Spinner {

    public interface SpinnerListener {
        void onItemsSelected(View view, List<SpinnerData> items, int position);
    }

    private List<SpinnerData> items = new ArrayList<>();
    private SpinnerListener listener;
    private int selected = -1;

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.spinnerStyle, Spinner.MODE_DIALOG);
    }

    public void setItems(List<SpinnerData> items) {
        this.items = items;
        selected = -1;
        List<String> names = new ArrayList<>();
        names.add("-- Select --");
        for (SpinnerData item : items) {
            names.add(item.getName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    public void setItems(List<SpinnerData> items, SpinnerListener listener) {
        setItems(items);
        setListener(listener);
    }

    public void setListener(SpinnerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelection(int row) {
        super.setSelection(row);
        if (items == null) {
            return;
        }
        selected = row > 0 && row <= items.size() ? row - 1 : -1;
        if (listener != null) {
            listener.onItemsSelected(this, getSelectedItem(), selected);
        }
    }

    public List<String> getSelectedId() {
        List<String> ids = new ArrayList<>();
        if (selected != -1) {
            ids.add(items.get(selected).getId());
        }
        return ids;
    }

    @Override
    public List<SpinnerData> getSelectedItem() {
        List<SpinnerData> chosen = new ArrayList<>();
        if (selected != -1) {
            chosen.add(items.get(selected));
        }
        return chosen;
    }
}
