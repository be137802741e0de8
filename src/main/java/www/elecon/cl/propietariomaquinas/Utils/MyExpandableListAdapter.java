/*
 * Expandable-list adapter over a SparseArray of Group, where each key is a group position and each
 * Group supplies the header text and child strings. Header and child rows inflate the same layout:
 * the header's root is used as a CheckedTextView whose check mark follows the expanded state, and
 * the child's maquinab text view shows the child string.
 */
package www.elecon.cl.propietariomaquinas.Utils;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import www.elecon.cl.propietariomaquinas.R;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {
    public Activity mActivity;
    public LayoutInflater mInflater;
    private final SparseArray<Group> mGroups;

    public MyExpandableListAdapter(Activity mActivity, SparseArray<Group> mGroups) {
        this.mActivity = mActivity;
        this.mGroups = mGroups;
        mInflater = mActivity.getLayoutInflater();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // SparseArray.get returns null for a missing key, and getGroupCount is the array size, so
        // keys must run from 0 to size()-1 or this throws.
        return mGroups.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final String childName = (String) getChild(groupPosition, childPosition);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_maquinasconboletero, null);
        }
        TextView magueinab = (TextView) convertView.findViewById(R.id.maquinab);
        magueinab.setText(childName);
        // The listener is replaced on every bind, so a recycled row toasts the name it currently
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mActivity, childName, Toast.LENGTH_SHORT).show();
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroups.get(groupPosition).children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    /**
     * Every group and child id is 0 with unstable ids, so the list cannot tell rows apart by id.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_maquinasconboletero, null);
        }
        Group _group = (Group) getGroup(groupPosition);

        // This cast needs the inflated layout's root view to be a CheckedTextView.
        CheckedTextView label = (CheckedTextView) convertView;
        label.setText(_group.string);
        label.setChecked(isExpanded);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
