/*
 * Shows the wizard's first step: a read-only field naming the chosen import profile and a button
 * that opens a profile selection dialog. The chosen profile is stored in the shared wizard
 * components. update then copies that profile's properties over the shared import properties,
 * creating the properties object first if there is none. next clears the input data format factory
 * before switching to the file chooser step.
 */
package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Erster schritt des Import-Wizard.
 * darüber wird ein Importprofil ausgewälht
 *
 */
public class ProfileChooserWizardPanel extends AbstractImportWizardPanel {
    private static final long serialVersionUID = 1L;
    public static final String PROFILE_NAME_DEFAULT = "(Keins)"; //$NON-NLS-1$
    private final JTextField profileTextField;
    
    public ProfileChooserWizardPanel(ImportWizardComponents wizardComponents) {
        super(wizardComponents);
        setBannerTitle("Importprofil"); //$NON-NLS-1$
        setBannerText("W\u00e4hlen Sie ein Importprofil aus."); //$NON-NLS-1$
 
        profileTextField = new JTextField();
        // The placeholder "(Keins)" stays until update finds a profile in the wizard components.
        profileTextField.setText(PROFILE_NAME_DEFAULT);
        profileTextField.setEditable(false);
        
        JButton browse = new JButton(new AbstractAction("Ausw\u00e4hlen...") { //$NON-NLS-1$
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                ImportWizardComponents wizardComponents = getImportWizardComponents();
                // Whatever the dialog returns is stored as it is, and update then refreshes the
                // field and the properties from it.
                Profile profile = wizardComponents.getWizard().showSelectProfileDialog(ProfileChooserWizardPanel.this);
                wizardComponents.setProfile(profile);
                update();
            }
        });

        // The first array holds the columns: an 87 px label, a stretching text field, a 7 px gap
        // and the button at its preferred width. The second holds the rows: one preferred-height
        // row for the controls and a filler below it.
        double[][] sizes =  {
                {       
                    87, TableLayout.FILL, 7, 
                    TableLayout.PREFERRED
                }
                , 
                {
                    TableLayout.PREFERRED,
                    TableLayout.FILL
                }
        };
        
        getWizardPane().setLayout(new TableLayout(sizes));
        getWizardPane().add(new JLabel("Profil:"), "0,0"); //$NON-NLS-1$ //$NON-NLS-2$
        getWizardPane().add(profileTextField, "1,0"); //$NON-NLS-1$
        getWizardPane().add(browse, "3,0"); //$NON-NLS-1$
    }

    @Override
    public void update() {
        Properties properties = getImportWizardComponents().getProperties();
        if(properties == null) {
            properties = new Properties();
            getImportWizardComponents().setProperties(properties);

        }
        Profile profile = getImportWizardComponents().getProfile();
        if(profile != null) {
            Properties props = profile.getProperties();
            if(props != null) {
                // The map is cleared before putAll so that keys from earlier settings that the
                // profile lacks do not survive. If the profile has null properties, the current
                // ones are left unchanged.
                properties.clear();
                properties.putAll(props);
            }
            profileTextField.setText(profile.getTitle());
        }
    }

    public void next() {
        // Each time this step is left forward, any factory made from earlier settings is dropped.
        getImportWizardComponents().setInputDataFormatFactory(null);
        switchPanel(getWizardPanel(FileChooserWizardPanel.class));
    }
}
