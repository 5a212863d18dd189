/*
 * Simple view panel whose inner mode replaces the standard button bar with a panel holding only
 * the UP and DOWN actions; outside inner mode the inherited buttons are built unchanged.
 */
package xcnf.core.view.panel;

import java.awt.BorderLayout;
import java.util.stream.Stream;

import javax.swing.JPanel;

import xcnf.core.view.panel.buttonbar.ButtonBarEntry;
import xcnf.core.view.panel.menu.ActionEntry;

/**
 * 内側表示時にUP/DOWNボタンのみを持つカスタム画面
 *
 */
@Deprecated(forRemoval = true, since = "11.1")
public final class UpDownButtonPanel extends SimpleViewPanel {

	private static final long serialVersionUID = 8009534387330203527L;

	/**
	 * ボタン類を生成する
	 */
	@Override
	protected void buildButtons() {
		// Inner mode clears the inherited menu buttons first; if createButtonsPanel returns empty,
		// the outer panel is still installed with nothing in it.
		if (!isInner()) {
			super.buildButtons();
			return;
		}
		// 修飾を除く
		menuButtons.clear();
		JPanel outer = ViewPanelHelper.makeBorderLayoutPanel();

		// UP/DOWNボタン
		createButtonsPanel(
				Stream.of(new ActionEntry[]{
						ActionEntry.of(StdFunc.ActionType.UP),
						ActionEntry.of(StdFunc.ActionType.DOWN)
				}).toArray(ButtonBarEntry[]::new)
		).ifPresent(upperPanel -> outer.add(upperPanel, BorderLayout.NORTH));

		buttonPanel = outer;
	}

}
