package com.sydero.affmlight.view.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydero.affmlight.R;

/**
 * Row view for a tree node whose data is a NodeData. A checkbox click is passed down to direct
 * children and up to every ancestor.
 */
public class ProgramNodeViewHolder extends d.d.a.a.c.a_2.a_3<ProgramNodeViewHolder.NodeData> {

    private TextView title;
    private CheckBox checkBox;
    private ImageView chevron;

    public ProgramNodeViewHolder(Context context) {
        super(context);
    }

    private void bindView(View view) {
        title = view.findViewById(R.id.title);
        checkBox = view.findViewById(R.id.check);
        chevron = view.findViewById(R.id.chevron);
    }
    @Override
    public View createNodeView(d.d.a.a.c.a_2 node, NodeData data) {
        final View view = View.inflate(d_4, R.layout.afgo_node_item, null);
        bindView(view);
        title.setText(data.title);
        checkBox.setChecked(node.l());
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before its click listener runs, so this is already the
                // new state. It is read before the loop below calls p(..., false) on every node
                // from j().
                boolean isSelected = checkBox.isChecked();
                for (d.d.a.a.c.a_2 child: getTreeView().j()){
                    getTreeView().p(child, false);
                }
                // take care of the current node
                node.p(isSelected);
                ((NodeData) node.h()).listener.onSelectionChanged(node, isSelected);
                // take care of children
                if (!isSelected){
                    deselectChildren(node);
                }
                // take care of parents
                selectParents(node, isSelected);
            }
        });
        if (node.k()) chevron.setVisibility(View.GONE);
        return view;
    }

    /**
     * Only direct children from c() are passed. Grandchildren are not visited.
     */
    private void deselectChildren (d.d.a.a.c.a_2 node) {
        for (d.d.a.a.c.a_2 child:node.c()){
            getTreeView().p(child, false);
        }
    }

    /**
     * Recurses through g() until it returns null and passes the same flag to every ancestor, so
     * unchecking a node also passes false up to the root.
     */
    private void selectParents (d.d.a.a.c.a_2 node, boolean
            isSelected) {
        d.d.a.a.c.a_2 parent = node.g();
        if (parent == null) return;
        getTreeView().p(parent, isSelected);
        selectParents(parent, isSelected);
    }

    @Override
    public void toggle(boolean active) {
        super.toggle(active);
        if (active){
            chevron.setRotation(-90);
        } else {
            chevron.setRotation(0);
        }
    }

    @Override
    public void toggleSelectionMode(boolean editModeEnabled) {
        checkBox.setChecked(b.l());
    }

    public enum NodeType {
        PROGRAM, PROJECT_CLUSTER, PROJECT, PHASE, ACTIVITY }

    public static class NodeData {

        public interface SelectionListener { public void onSelectionChanged (d.d.a.a.c.a_2 node, boolean selected); }
        /**
         * Reached by casting node.h() to NodeData in the click handler. If this is null, that call
         * throws NullPointerException.
         */
        private SelectionListener listener;
        public long id;
        public String title;
        public NodeType type;

        public NodeData (long id, String title, NodeType type, SelectionListener listener){
            this.id = id;
            this.title = title;
            this.type = type;
            this.listener = listener;
        }
    }
}
