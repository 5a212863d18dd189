/*
 * Builds a Swing label and field for choosing an access profile from a keylist filled with the
 * login's profiles, and applies the choice to the context. The constructor runs build once: it
 * makes sure the keylist exists, wires a single-value model to a keylist mask item, restores a
 * recorded ACCESS_PROFILE variable if the login still offers that profile, then shows the current
 * profile. User edits arrive through tableChanged, which records the new choice in the
 * ACCESS_PROFILE variable and hands it to setAccessProfile. That method updates the context
 * properties and registers a rebuilt VariableManager.
 */
package xcnf.core.context;

import java.awt.Component;
import java.awt.Dimension;
import java.sql.SQLException;
import java.util.NoSuchElementException;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.keylist.BuildinKeylist;
import xcnf.core.keylist.KeylistEditor;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.swing.dialog.NotifyDialog;
import xcnf.core.view.SingleValueModel;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.KeylistField;
import xcnf.core.view.column.LabelMaskItem;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.frame.XcnfInternalFrame;

/**
 * Attributes:
 * <dl>
 * <dt>ctx
 * <dd>Kontext
 * <dt>myModel
 * <dd>SingleValue-Model
 * <dt>myAccessProfile
 * <dd>gew&auml;hltes Zugriffsprofil
 * </dl>
 */
public final class XAccessChooser implements TableModelListener {

    private final static Logger logger = LoggerFactory.getLogger(XAccessChooser.class);

    private final static String KEYLIST_NAME = "SLI_AP";

    private final ViewContext ctx;

    private SingleValueModel myModel;
    private MaskItem myItem;

    /**
     * The last profile applied by this chooser; tableChanged compares edits against it and writes
     * it back when the field is cleared or saving fails.
     */
    private String myAccessProfile;

    public XAccessChooser(ViewContext ctx) {
        this.ctx = ctx;
        build();
    }

    private void build() {
        try {
            // A NoSuchElementException here means the keylist is not yet registered, so the catch
            // builds it once per KeylistManager and later choosers reuse it.
            ctx.getInstance(KeylistManager.class).getKeylist(KEYLIST_NAME);
        }
        catch (NoSuchElementException exc) {
            logger.trace("expected exception used to trigger initialization:-(", exc);
            // Each row pairs a profile id with its name, giving a keylist from Integer id to
            // displayed name.
            Object[][] access = ctx.getInstance(Login.class)
                    .getAccessProfiles().stream()
                    .map(accessProfile -> new Object[] {accessProfile.id(), accessProfile.name()})
                    .toArray(Object[][]::new);
            BuildinKeylist<Integer, String> ikl = new BuildinKeylist<>(KEYLIST_NAME, access);
            ctx.getInstance(KeylistManager.class).add(ikl);
        }
        AbstractColumnDesc accessColumnDesc = new ColumnDescKeylist("ACCESS");
        accessColumnDesc.setViewContext(ctx);
        accessColumnDesc.columnLabel = "Zugriffsprofil  ";
        accessColumnDesc.maskLabel = accessColumnDesc.columnLabel;
        accessColumnDesc.dataType = ColumnDescKeylist.class.getName();
        accessColumnDesc.typeParams = KEYLIST_NAME;
        accessColumnDesc.editorType = KeylistEditor.class.getName();
        accessColumnDesc.editorParams = KEYLIST_NAME;
        accessColumnDesc.parseParams();
        accessColumnDesc.editable = 2;
        accessColumnDesc.setNotNull(true);

        myModel = new SingleValueModel(ctx);
        myModel.setColumnDesc(accessColumnDesc);
        KeylistField keylistField = new KeylistField();
        keylistField.setMultipleEdit(true);
        myItem = new LabelMaskItem(keylistField);
        // in case of single value:
        myItem.setModel(myModel, 0); // register model
        keylistField.adjustSize();

        // register tableChanged listener
        myModel.addTableModelListener(this);

        // check access profile:
        // if this variable exists and this profile is valid, we use it
        final String recordedAccessProfile = ViewContexts.getVariableValueFor(ctx, "ACCESS_PROFILE");
        // Example: recorded "3", current "0", login offers ids 1 and 3, so profile 3 is applied; a
        // recorded id the login no longer offers is ignored. A non-numeric recorded value makes
        // Integer.parseInt throw.
        if (recordedAccessProfile != null) {
            final String currentAccessProfile = ViewContexts.getAccessProfileFor(ctx);
            if (!recordedAccessProfile.equals(currentAccessProfile)) {
                if (ctx.getInstance(Login.class)
                        .getAccessProfiles().stream()
                        .anyMatch(accessProfile ->
                                accessProfile.id() == Integer.parseInt(recordedAccessProfile))) {
                    setAccessProfile(recordedAccessProfile);
                }
            }
        }
        // Read again after a possible restore so the field shows the profile actually in effect.
        // Assigning myAccessProfile before setValueAt means any change event from that write finds
        // equal values and does nothing.
        myAccessProfile = ViewContexts.getAccessProfileFor(ctx);
        myModel.setValueAt(myAccessProfile, 0, 0);
        myItem.loadValue(0);

        // Breite fixieren
        JComponent maskField = myItem.getField();
        Dimension dim = maskField.getPreferredSize();
        // Preferred and maximum size share the 120-pixel width so layouts cannot widen the field.
        dim.width = 120;
        maskField.setPreferredSize(dim);
        maskField.setMaximumSize(dim);
    }

    public Component getField() {
        return myItem.getField();
    }

    public Component getLabel() {
        return myItem.getLabel();
    }

    @Override
    public void tableChanged(TableModelEvent event) {
        Object selectedAccessProfile = myModel.getValueAt(0, 0);
        // Null means the user cleared the field; the previous profile is put back, which re-enters
        // this method with a non-null value.
        if (selectedAccessProfile == null) {
            // restore deleted value
            myModel.setValueAt(myAccessProfile, 0, 0);
            return;
        }
        String newAccessProfile = selectedAccessProfile.toString();
        if (!newAccessProfile.equals(myAccessProfile)) {
            try {
                VariableManager currentVariableManager = ctx.getInstance(VariableManager.class);
                // The variable is created only on the first change; later changes just overwrite
                // its value.
                if (null == currentVariableManager.getValue("ACCESS_PROFILE")) {
                    currentVariableManager.createVariable("ACCESS_PROFILE");
                }
                currentVariableManager.setValue("ACCESS_PROFILE", newAccessProfile);
                JDesktopPane desktopPane = XcnfInternalFrame.getDesktop();
                // Frames beyond the static view count are windows the user opened, which keep the
                // old profile, so the notice appears only when such windows exist.
                if (desktopPane != null
                        && desktopPane.getAllFrames().length > XCNFSettings.getInstance().getStaticViews()) {
                    String msg = "<html>Bitte beachten Sie: Das neu eingestellte Zugriffsprofil wirkt nicht auf geöffnete Fenster."
                            + "<br>Um das Profil auf ein Fenster anzuwenden, müssen Sie es schließen und wieder öffnen.</html>";
                    NotifyDialog.open(Global.getMainFrame(), "Neues Zugriffsprofil", msg, myItem.getLabel());
                }
                setAccessProfile(newAccessProfile);
            }
            catch (SQLException exc) {
                Global.err(ctx, "can't create/set variable ACCESS_PROFILE", exc);
                // On failure setAccessProfile is skipped, so the context keeps the old profile and
                // the field reverts to match it.
                myModel.setValueAt(myAccessProfile, 0, 0);
            }
        }
    }

    private final void setAccessProfile(String accessProfile) {
        myAccessProfile = accessProfile;
        ViewContexts.setAccessProfileFor(ctx, accessProfile);
        // The cast requires ctx to be an AbstractViewContext. The rebuilt VariableManager is bound
        // to the new profile and replaces the registered one, so later variable lookups through
        // the context reflect the new profile.
        VariableManager variableManagerReplacement = VariableManagerBuilder.builder(ctx)
                .accessProfile(accessProfile)
                .build();
        ((AbstractViewContext) ctx).register(VariableManager.class, variableManagerReplacement);
    }
}
