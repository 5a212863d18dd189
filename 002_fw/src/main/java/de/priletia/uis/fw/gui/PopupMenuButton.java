/*
 * A button that, when clicked, opens its assigned popup menu beside itself; with no popup set the
 * click shows nothing. The popup is held by reference and can be replaced at any time through
 * setPopup.
 */
package de.priletia.uis.fw.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

public class PopupMenuButton extends JButton {
    
    private static final long serialVersionUID = -5123402224136386495L;
    private JPopupMenu mPopup; 
    
    public PopupMenuButton() {
        this(null, null);
    }
    
    public PopupMenuButton(Icon icon) {
        this(null, icon);
    }
    
    public PopupMenuButton(String text) {
        this(text, null);
    }
    
    public PopupMenuButton(String text, Icon icon) {
        super(text, icon);
        
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (mPopup == null)
                    return;                
                // The popup's top left corner is placed at the button's right edge and top, so the
                // menu opens to the right of the button instead of covering it.
                mPopup.show(PopupMenuButton.this,
                        PopupMenuButton.this.getWidth(), 0);                
            }            
        });
    }
    
    
    public JPopupMenu getPopup() {
        return mPopup;
    }
    
    public void setPopup(JPopupMenu value) {
        mPopup = value;
    }
}
