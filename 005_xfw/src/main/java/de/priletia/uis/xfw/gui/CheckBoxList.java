/*
 * Panel with one checkbox per model element, labelled by the element's toString, plus an "alle"
 * checkbox that stands for no restriction. Checking "alle" clears every element box, and checking
 * an element clears "alle". While "alle" is checked, the getSelected methods return null instead
 * of a list. The element boxes are split into group panels of limited size, which are combined and
 * can be wrapped in a scroll pane.
 */
package de.priletia.uis.xfw.gui;

import de.priletia.uis.fw.gui.AlignedLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CheckBoxList extends JPanel  {
    private static final long serialVersionUID = -417720830878203709L;
    
    public static final int HORIZONTAL= 0;
    public static final int VERTICAL= 1;

    private final Object[] mModel;
    private final JCheckBox mAllCB;
    private final JCheckBox[] mElemCB;
    
    public CheckBoxList() {this(new Object[0]);}
    public CheckBoxList(Object[] model) {
        // Defaults: vertical layout, no limit per group, and a scroll pane.
        this(model, VERTICAL, -1, true);
    }
    public CheckBoxList(Object[] model, int orientation, int maxNumberPerRow, boolean useScrollPane) {
        super(new BorderLayout());
        int numberInRow;
        mModel= model;

        mElemCB= new JCheckBox[mModel.length];
        mAllCB= new JCheckBox("alle");
        ActionListener boxListener= this::boxClicked;
        mAllCB.addActionListener(boxListener);

        // build list
        List<JPanel> innerPanels= new ArrayList<>();

        JPanel innerPanel= new JPanel(new AlignedLayout(orientation==VERTICAL ? "X_AXIS" : "Y_AXIS"));
        innerPanels.add(innerPanel);
        numberInRow= 0;
        for (int i= 0; i<mModel.length; ++i) {
            ++numberInRow;
            // A limit of zero or less means a single group. With a limit of 3, for example, 7
            // elements give groups of 3, 3 and 1, and each new group starts with numberInRow reset
            // to 1.
            if (maxNumberPerRow>0 && numberInRow>maxNumberPerRow) {
                innerPanel= new JPanel(new AlignedLayout(orientation==VERTICAL ? "X_AXIS" : "Y_AXIS"));
                innerPanels.add(innerPanel);
                numberInRow= 1;
            }
            mElemCB[i]= new JCheckBox(mModel[i].toString());
            mElemCB[i].addActionListener(boxListener);
            innerPanel.add(mElemCB[i]);
        }
        // place the "all" checkbox
        if (orientation==VERTICAL) {
            JPanel allPanel= new JPanel(new BorderLayout());
            allPanel.add(mAllCB, BorderLayout.WEST);
            add(allPanel, BorderLayout.NORTH);
        }
        else add(mAllCB, BorderLayout.WEST);

        // put panels
        if (innerPanels.size()>1) {
            if (orientation==VERTICAL) {
                innerPanel= new JPanel(new AlignedLayout("Y_AXIS"));
                for (JPanel p: innerPanels) {
                    innerPanel.add(Box.createHorizontalStrut(4));
                    innerPanel.add(p);
                }
            }
            else {
                innerPanel= new JPanel(new AlignedLayout("X_AXIS"));
                for (JPanel p: innerPanels) innerPanel.add(p);
            }
        }
        if (useScrollPane) {
            JScrollPane scrollPane= new JScrollPane(innerPanel);
            if (orientation==VERTICAL) {
                Dimension d= scrollPane.getPreferredSize();
                // In vertical mode the scroll pane's preferred width gets 50 extra pixels and its
                // preferred height is fixed at 100.
                scrollPane.setPreferredSize(new Dimension(d.width+50,100));
            }
            add(scrollPane);
        }
        else add(innerPanel);

        setBorder(BorderFactory.createEtchedBorder());
    }

    public void wantAllBox(boolean wantIt) {mAllCB.setVisible(wantIt);}

    /**
     * Null means everything, so only "alle" ends up checked. Otherwise "alle" is cleared and each
     * given object checks the first model element it equals; objects not found in the model are
     * ignored.
     */
    public void setSelected(Iterable<?> objects) {
        // all unselected
        for (JCheckBox box: mElemCB) box.setSelected(false);
        if (objects==null) {
            mAllCB.setSelected(true);
        }
        else {
            mAllCB.setSelected(false);
            int index;
            for (Object obj : objects) {
                index= findInList(mModel, obj);
                if (index>=0) mElemCB[index].setSelected(true);
            }
        }
    }
    public final void setSelected(Object[] objects) {
        // The cast to List picks the Iterable overload when the array is null, which keeps null
        // meaning "all".
        setSelected(objects==null ? (List<?>)null : Arrays.asList(objects));
    }

    public final Object[] getSelected() {
        List<Object> list= getSelectedList(Object.class);
        return list==null ? null : list.toArray();
    }
    public final <T> T[] getSelected(Class<T> c) {
        List<T> list= getSelectedList(c);
        if (list==null) return null;
        else {
            T[] result= (T[])Array.newInstance(c,list.size());
            return list.toArray(result);
        }
    }
    public final List<Object> getSelectedList() {return getSelectedList(Object.class);}
    public <T> List<T> getSelectedList(Class<T> c) {
        // Null signals that "alle" is checked, unlike an empty list, which means no box is
        // checked.
        if (mAllCB.isSelected()) return null;
        ArrayList<T> selected= new ArrayList<>(mElemCB.length);
        for (int i= 0; i<mElemCB.length; ++i) {
            if (mElemCB[i].isSelected()) selected.add((T)mModel[i]);
        }
        return selected;
    }
    
    public final JCheckBox getAllBox() {return mAllCB;}
    public final JCheckBox[] getElemBoxes() {return mElemCB;}

    private static int findInList(Object[] list, Object obj) {
        for (int i= 0; i<list.length; ++i) {
            if (obj.equals(list[i])) return i;
        }
        return -1;
    }

    /**
     * Reacts only to a box becoming checked. Unchecking does nothing, so every box can end up
     * unchecked, which reads as an empty selection. Calls to setSelected fire no action events, so
     * they do not come through here.
     */
    private void boxClicked(ActionEvent event) {
        JCheckBox source= (JCheckBox)event.getSource();
        if (!source.isSelected()) return;
        if (source==mAllCB) {
            for (JCheckBox element: mElemCB) element.setSelected(false);
        }
        else {
            mAllCB.setSelected(false);
        }
    }
}
