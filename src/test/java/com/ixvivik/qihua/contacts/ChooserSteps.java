package com.ixvivik.qihua.contacts;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.components.choose.fragment.ChooseOrganizeFragment;
import com.ixvivik.qihua.view.treeview.TreeNode;

/** Steps on the people choosers (components/choose): open every department, tick people, confirm. */
public class ChooserSteps {

    /** The 组织 page's tree of a chooser, every department opened. */
    public static ListView organize(Activity chooser) {
        ListView list = null;
        for (Fragment f : ((FragmentActivity) chooser).getSupportFragmentManager().getFragments()) {
            if (f instanceof ChooseOrganizeFragment) {
                list = f.getView().findViewById(R.id.choose_organize_listview);
            }
        }
        if (list == null) {
            throw new AssertionError("no 组织 page");
        }
        boolean opened = true;
        while (opened) {
            opened = false;
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                TreeNode<?> node = (TreeNode<?>) adapter.getItem(i);
                if (node.isExpandable() && !node.expanded) {
                    adapter.getView(i, null, list).performClick(); // a tap on the department row
                    opened = true;
                    break;
                }
            }
        }
        return list;
    }

    /** The person's row in the tree, as the list shows it now. */
    public static View row(ListView tree, String name) {
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            View row = tree.getAdapter().getView(i, null, tree);
            TextView cName = row.findViewById(R.id.cName);
            if (cName.getVisibility() != View.GONE && row.findViewById(R.id.ll).getVisibility() == View.VISIBLE
                    && name.contentEquals(cName.getText())) {
                return row;
            }
        }
        throw new AssertionError("no person " + name + " in the tree");
    }

    /** Taps the check box of each person (a disabled box takes no tap); returns whether the last one is ticked afterwards. */
    public static boolean tick(ListView tree, String... names) {
        boolean checked = false;
        for (String name : names) {
            CheckBox box = row(tree, name).findViewById(R.id.childCheck);
            if (box.isEnabled()) {
                box.performClick();
            }
            checked = ((CheckBox) row(tree, name).findViewById(R.id.childCheck)).isChecked();
        }
        return checked;
    }

    public static boolean isTicked(ListView tree, String name) {
        return ((CheckBox) row(tree, name).findViewById(R.id.childCheck)).isChecked();
    }

    public static boolean isEnabled(ListView tree, String name) {
        return row(tree, name).findViewById(R.id.childCheck).isEnabled();
    }

    /** The label beside 确定 (已选择：…). */
    public static String label(Activity chooser) {
        return ((TextView) chooser.findViewById(R.id.choose_hint)).getText().toString();
    }

    /** Taps 确定 and lets the chooser finish its work. */
    public static void confirm(Activity chooser) {
        chooser.findViewById(R.id.choose_BtnYes).performClick();
        TestApp.idle();
    }
}
