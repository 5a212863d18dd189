/*
 * Checks SELDATORModifier.modifyViewDesc on bare view descriptions, one per view name.
 * GW_MST_GESAMT, GW_EWS and GW_AU each get their own mix of panel type, command panel type and the
 * one-row-per-selected-master property. GW_MESSORT_PROBEN_OHNE_MW keeps a null panel type and no
 * properties.
 */
package seldator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.priletia.uis.gwdb.xcnfext.editor.SeldatorBaseViewCmdPanel;

import org.junit.jupiter.api.Test;

import seldator.view.SELDATORViewPanel;

import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewProperties;
import xcnf.core.view.ViewProperties.ViewPropertyKey;

class SELDATORModifierTest {

	/**
	 * Builds a ViewDesc holding nothing but the name and passes null as the first argument, so
	 * each expectation rests on the view name alone.
	 */
	private static ViewDesc modified(String viewName) {
		ViewDesc desc = new ViewDesc();
		desc.setViewName(viewName);
		new SELDATORModifier().modifyViewDesc(null, desc);
		return desc;
	}

	@Test
	void eachRegisteredViewGetsItsVariantAndOtherViewsStayAsTheyAre() {
		ViewDesc mst = modified("GW_MST_GESAMT");
		assertEquals(SELDATORViewPanel.class.getName(), mst.getPanelType());
		assertEquals(SeldatorBaseViewCmdPanel.class.getName(), mst.getCmdPanelType());
		assertFalse(ViewProperties.hasProperty(mst, ViewPropertyKey.ONE_ROW_FOR_EACH_SELECTED_MASTER));

		ViewDesc ews = modified("GW_EWS");
		assertEquals(SELDATORViewPanel.class.getName(), ews.getPanelType());
		assertNull(ews.getCmdPanelType());
		assertTrue(ViewProperties.hasProperty(ews, ViewPropertyKey.ONE_ROW_FOR_EACH_SELECTED_MASTER));

		ViewDesc au = modified("GW_AU");
		assertEquals(SeldatorBaseViewCmdPanel.class.getName(), au.getCmdPanelType());
		assertTrue(ViewProperties.hasProperty(au, ViewPropertyKey.ONE_ROW_FOR_EACH_SELECTED_MASTER));

		ViewDesc other = modified("GW_MESSORT_PROBEN_OHNE_MW");
		assertNull(other.getPanelType());
		assertEquals(0, other.getProperties());
	}
}
