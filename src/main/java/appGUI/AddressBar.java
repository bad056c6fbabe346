/*
 * A toolbar with an editable combo box of visited paths and a Go button, both of which ask Tree to
 * expand to a path. setAddress records each new path once, ignoring case, in a sorted static list
 * and rebuilds the combo model from it. The list and combo box are static, so every AddressBar
 * shares them and the last one built owns cb_.
 */
package appGUI;

import app.TreeInfo;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.tree.DefaultMutableTreeNode;

public class AddressBar extends JToolBar
{
	/**
	 * Sorted, case-insensitive-unique history of paths, shared by all instances.
	 */
	static ArrayList<String> addList_ = new ArrayList<String>();
	static JComboBox<String> cb_;
	public AddressBar()
	{
        setFloatable(false);
        setBorder(null);
        add(new JLabel(" Address: "));
        
        cb_ = new JComboBox<String>();
        add(cb_);
        
        JButton btnGo = new JButton();
        ImageIcon iconGo = new ImageIcon(Frame.class.getResource("images/Go24.png"));
        ImageIcon iconGoHot = new ImageIcon(Frame.class.getResource("images/Go24h.png"));
        ImageIcon iconGoDisabled = new ImageIcon(Frame.class.getResource("images/Go24d.png"));
        btnGo.setIcon(iconGo);
        btnGo.setRolloverIcon(iconGoHot);
        btnGo.setDisabledIcon(iconGoDisabled);
        add(btnGo);        

        cb_.setEditable(true);
        cb_.setPreferredSize(new Dimension(1000, 22));
        cb_.setMaximumSize(new Dimension(1000, 22));
        cb_.setMinimumSize(new Dimension(200, 22));
        cb_.setMaximumRowCount(40);
        
        // AddressModel copies the list once when it is built, so later additions need a new model,
        // as in setAddress.
        cb_.setModel(new AddressModel());        
            
        btnGo.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent event) {
        		// The editor's text, which setAddress sets while the model keeps its own selection.
        		Tree.get().expandTo((String) cb_.getEditor().getItem());
    		}
        });
        
        cb_.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent event) {
        		DefaultMutableTreeNode node = (DefaultMutableTreeNode)Tree.get().getLastSelectedPathComponent();
        		
        		if (node != null) {
	        		TreeInfo ti = (TreeInfo) node.getUserObject();
	        		// Skips expanding when the tree's selected node already has this path,
	        		// ignoring case, so choosing the current address does nothing.
	        		if (ti.getPath().compareToIgnoreCase((String)AddressBar.cb_.getSelectedItem()) == 0) return;
        		}
        		Tree.get().expandTo((String) AddressBar.cb_.getSelectedItem());
            }
        });        
	}
	
    public void setAddress(String path)
    {
    	cb_.getEditor().setItem(path);
    	for (String s : addList_) {
    		// Duplicates are found ignoring case, so "C:\A" and "c:\a" count as one entry and the
    		// list is left unchanged.
    		if(path.compareToIgnoreCase(s) == 0) return;
    	}
    	
    	addList_.add(path);
    	Collections.sort(addList_, comparator);
    	cb_.setModel(new AddressModel());
    	// The text is set again after swapping models, because the new model selects its first,
    	// alphabetically smallest, entry as it is filled.
    	cb_.getEditor().setItem(path);
    }    
    
    final static Comparator<String> comparator = new Comparator<String>() {
        // Orders the history ignoring case, the same rule the duplicate check uses: "c:\B" and
        // "C:\a" sort as "C:\a", "c:\B".
        public int compare(String s1, String s2) {
            return s1.compareToIgnoreCase(s2); 
        }
    };
    
    class AddressModel extends DefaultComboBoxModel<String> {
    	public AddressModel() {
    		for (String s : addList_) {
    			addElement(s);
    		}
        }
    }

}
