/*
 * Configures view descriptions by registering, through init, one modifier per name, each a
 * callback that receives the view context and the view description. Every modifier ends in the
 * two-argument standardModifier, which sets the SELDATORViewPanel panel type. The Variante forms
 * first add the ONE_ROW_FOR_EACH_SELECTED_MASTER property. The three-argument forms also set a
 * command panel type after the panel type.
 */
package seldator;

import de.priletia.uis.gwdb.xcnfext.editor.SeldatorBaseViewCmdPanel;

import seldator.view.SELDATORViewPanel;

import xcnf.core.context.ViewContext;
import xcnf.core.view.SystemModifier;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewProperties;

public class SELDATORModifier extends SystemModifier {

	public SELDATORModifier() {
		// Each entry pairs a name with its modifier. Lambdas are used where
		// SeldatorBaseViewCmdPanel must be bound, since a method reference here can only match the
		// two-argument overloads. For example, GW_MO_EWS gets the panel type and command panel but
		// no extra property, GW_EWS gets the property and panel type but no command panel, and
		// GW_AU gets all three.
		init(new ModDesc[] { new ModDesc("GW_PARAMETERLISTE", this::standardModifier), new ModDesc("GW_ZUORD_PL_PARAMETER", this::standardModifierVariante),

				new ModDesc("GW_PARAMLISTE_EDITOR", (c, v) -> standardModifier(c, v, SeldatorBaseViewCmdPanel.class)),
				new ModDesc("GW_ZUORD_PL_PARAM_EDITOR", this::standardModifierVariante),
				new ModDesc("GW_MST_GESAMT", (c, v) -> standardModifier(c, v, SeldatorBaseViewCmdPanel.class)), new ModDesc("GW_MO_EWS", (c, v) -> standardModifier(c, v, SeldatorBaseViewCmdPanel.class)),
				new ModDesc("GW_MO", this::standardModifier), new ModDesc("GW_EWS", this::standardModifierVariante), new ModDesc("GW_ZUORD_MP_HOEHE", this::standardModifierVariante),
				new ModDesc("GW_ZUORD_AU_VERFUELLUNG", this::standardModifierVariante), new ModDesc("GW_ZUORD_AU_HYDRO", this::standardModifierVariante),
				new ModDesc("GW_ZUORD_AU_HYDRO_LGRB", this::standardModifierVariante), new ModDesc("GW_ZUORD_MO_FILTERSTRECKE", this::standardModifierVariante),
				new ModDesc("GW_ZUORD_MO_AQUIFER", this::standardModifierVariante), new ModDesc("GW_ZUORD_MO_GWLEITER", this::standardModifierVariante),
				new ModDesc("GW_ZUORD_EWS_NUTZUNG", this::standardModifierVariante), new ModDesc("GW_ZUORD_AU_NUTZUNG", this::standardModifierVariante), new ModDesc("GW_PROBENAHME", this::standardModifierVariante),

				// Messergebnisse
				new ModDesc("GW_MESSWERT_GUETE", this::standardModifierVariante), new ModDesc("GW_MESSWERT_MENGE", this::standardModifierVariante),
				new ModDesc("GW_MESSREIHENKOPF", (c, v) -> standardModifierVariante(c, v, SeldatorBaseViewCmdPanel.class)),

				// Auftrag
				new ModDesc("GW_AU", (c, v) -> standardModifierVariante(c, v, SeldatorBaseViewCmdPanel.class)),
				new ModDesc("GW_MP", (c, v) -> standardModifierVariante(c, v, SeldatorBaseViewCmdPanel.class)),
				new ModDesc("GW_PN", (c, v) -> standardModifierVariante(c, v, SeldatorBaseViewCmdPanel.class)),
				new ModDesc("GW_MST_MO", (c, v) -> standardModifierVariante(c, v, SeldatorBaseViewCmdPanel.class)), new ModDesc("GW_MST_AU_PFLICHT", this::standardModifierVariante),
				new ModDesc("GW_ZUORD_DOK_MO", this::standardModifierVariante), new ModDesc("GW_ZUORD_DOK_AU", this::standardModifierVariante),
				new ModDesc("GW_ZUORD_DOK_MP", this::standardModifierVariante), new ModDesc("GW_ZUORD_DOK_PN", this::standardModifierVariante) });
	}

	/**
	 * Base step shared by every variant, so every registered view gets SELDATORViewPanel as its panel
	 * type.
	 */
	private void standardModifier(ViewContext ctx, ViewDesc d) {
		d.setPanelType(SELDATORViewPanel.class.getName());
	}

	/**
	 * Runs the base step and then records the command panel by class name. A null cmdPanelType
	 * fails on getName.
	 */
	private void standardModifier(ViewContext ctx, ViewDesc d, Class<?> cmdPanelType) {
		standardModifier(ctx, d);

		d.setCmdPanelType(cmdPanelType.getName());
	}

	/**
	 * Adds the per-master-row property and then applies the base step, so the view also gets the
	 * standard panel type.
	 */
	private void standardModifierVariante(ViewContext ctx, ViewDesc d) {
		ViewProperties.addProperty(d, ViewProperties.ViewPropertyKey.ONE_ROW_FOR_EACH_SELECTED_MASTER);

		standardModifier(ctx, d);
	}

	/**
	 * Combines both extras. The property is added here, then the three-argument overload sets the
	 * panel type followed by the command panel type.
	 */
	private void standardModifierVariante(ViewContext ctx, ViewDesc d, Class<?> cmdPanelType) {
		ViewProperties.addProperty(d, ViewProperties.ViewPropertyKey.ONE_ROW_FOR_EACH_SELECTED_MASTER);

		standardModifier(ctx, d, cmdPanelType);
	}
}
