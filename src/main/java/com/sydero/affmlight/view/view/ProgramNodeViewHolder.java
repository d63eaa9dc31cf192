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
public class ProgramNodeViewHolder extends com.unnamed.b.atv.model.TreeNode.BaseNodeViewHolder<ProgramNodeViewHolder.NodeData> {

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
    public View createNodeView(com.unnamed.b.atv.model.TreeNode node, NodeData data) {
        final View view = View.inflate(context, R.layout.afgo_node_item, null);
        bindView(view);
        title.setText(data.title);
        checkBox.setChecked(node.isSelected());
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before its click listener runs, so this is already the
                // new state. It is read before the loop below calls selectNode(..., false) on every node
                // from getSelected().
                boolean isSelected = checkBox.isChecked();
                for (com.unnamed.b.atv.model.TreeNode child: getTreeView().getSelected()){
                    getTreeView().selectNode(child, false);
                }
                // take care of the current node
                node.setSelected(isSelected);
                ((NodeData) node.getValue()).listener.onSelectionChanged(node, isSelected);
                // take care of children
                if (!isSelected){
                    deselectChildren(node);
                }
                // take care of parents
                selectParents(node, isSelected);
            }
        });
        if (node.isLeaf()) chevron.setVisibility(View.GONE);
        return view;
    }

    /**
     * Only direct children from getChildren() are passed. Grandchildren are not visited.
     */
    private void deselectChildren (com.unnamed.b.atv.model.TreeNode node) {
        for (com.unnamed.b.atv.model.TreeNode child:node.getChildren()){
            getTreeView().selectNode(child, false);
        }
    }

    /**
     * Recurses through getParent() until it returns null and passes the same flag to every ancestor, so
     * unchecking a node also passes false up to the root.
     */
    private void selectParents (com.unnamed.b.atv.model.TreeNode node, boolean
            isSelected) {
        com.unnamed.b.atv.model.TreeNode parent = node.getParent();
        if (parent == null) return;
        getTreeView().selectNode(parent, isSelected);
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
        checkBox.setChecked(mNode.isSelected());
    }

    public enum NodeType {
        PROGRAM, PROJECT_CLUSTER, PROJECT, PHASE, ACTIVITY }

    public static class NodeData {

        public interface SelectionListener { public void onSelectionChanged (com.unnamed.b.atv.model.TreeNode node, boolean selected); }
        /**
         * Reached by casting node.getValue() to NodeData in the click handler. If this is null, that call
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
