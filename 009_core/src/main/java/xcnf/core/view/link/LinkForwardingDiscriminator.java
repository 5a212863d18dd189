/*
 * Picks the link that a forwarding link redirects to, using the value of one column in the master
 * panel's selected rows. The constructor parses the forwarding link's params once into a column
 * index, a value-to-link-name map and an optional default link name. Each call to
 * selectedRedirectLinkName then reads the current selection again. An empty selection, or one
 * whose rows hold different values, falls back to the default link.
 */
package xcnf.core.view.link;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;

public final class LinkForwardingDiscriminator {
	private final ViewPanel masterViewPanel;
	/**
	 * Resolved once from the column name when the object is built.
	 */
	private int discriminatorColumnIndex;
	private final Map<String, String> discriminatorValueToLinkNameMap = new HashMap<>();
	private String defaultLinkName;

	public LinkForwardingDiscriminator(ViewPanel masterPanel, LinkDesc forwardingLink) {
		this.masterViewPanel = masterPanel;
		parseDiscriminatorSpecification(forwardingLink.getLinkParams());
	}

	/**
	 * The format is a column name followed by value/link pairs, with an optional unpaired default
	 * at the end. "KIND A la B lb ld" maps A to la and B to lb, with default ld. "KIND A la" has
	 * no default. At least two tokens are required, otherwise IllegalArgumentException is thrown.
	 */
	private void parseDiscriminatorSpecification(String specification) {
		final Iterator<String> splittedSpecification = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings()
				.split(Objects.requireNonNull(specification, "discriminator specification must not be null")).iterator();
		if (!splittedSpecification.hasNext()) {
			throw new IllegalArgumentException(specification);
		}
		final var discriminatorColumnName = splittedSpecification.next();
		this.discriminatorColumnIndex = ViewModels.findColumn(this.masterViewPanel.getViewModel(), discriminatorColumnName);
		if (!splittedSpecification.hasNext()) {
			throw new IllegalArgumentException(specification);
		}
		do {
			final var discrimnatorValue = splittedSpecification.next();
			// An odd token left without a partner becomes the default link name.
			if (!splittedSpecification.hasNext()) {
				this.defaultLinkName = discrimnatorValue;
				break;
			}
			final var linkName = splittedSpecification.next();
			this.discriminatorValueToLinkNameMap.put(discrimnatorValue, linkName);
		} while (splittedSpecification.hasNext());
	}

	/**
	 * A null selected value goes straight to the default. Any other value is looked up and falls
	 * back to the default. With map {A→la}, no default, and selected value "C", the result is null
	 * and IllegalStateException is thrown.
	 */
	public final String selectedRedirectLinkName() {
		final String selectedDiscriminatorValue = getSelectedDiscriminatorValue();
		Optional<String> optionalRedirectLinkName = Optional.ofNullable(selectedDiscriminatorValue == null ? this.defaultLinkName
				: this.discriminatorValueToLinkNameMap.getOrDefault(getSelectedDiscriminatorValue(), this.defaultLinkName));
		if (!optionalRedirectLinkName.isPresent()) {
			throw new IllegalStateException("undefined link redirection encountered");
		}
		return optionalRedirectLinkName.get();
	}

	/**
	 * Returns null when nothing is selected or when the selected rows hold more than one distinct
	 * value. Otherwise it returns the shared value as a string, or null if that value is null.
	 */
	private final String getSelectedDiscriminatorValue() {
		String defaultDiscriminatorValue = null;
		if (ViewPanels.isSelectionEmpty(this.masterViewPanel)) {
			return defaultDiscriminatorValue;
		}
		final var selectedMasterRows = ViewPanels.selectedModelRowsOf(this.masterViewPanel);
		final var masterModel = this.masterViewPanel.getViewModel();
		final Set<Comparable<?>> discriminators = new HashSet<>();
		for (var selectedMasterRow : selectedMasterRows) {
			discriminators.add(ViewModels.getValueAt(masterModel, selectedMasterRow, this.discriminatorColumnIndex, Comparable.class));
			// Stops at the second distinct value, because a mixed selection cannot choose a single
			// link.
			if (discriminators.size() > 1) {
				return defaultDiscriminatorValue;
			}
		}
		Comparable<?> uniqueDiscriminatorValue = discriminators.iterator().next();
		return uniqueDiscriminatorValue == null ? null : String.valueOf(uniqueDiscriminatorValue);
	}
}
