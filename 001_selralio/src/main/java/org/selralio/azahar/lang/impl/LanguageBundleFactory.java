/*
 * Builds LanguageBundleImpl instances from Java ResourceBundles, either from the default lookup or
 * from a given class loader with a parent bundle for fallback.
 */
package org.selralio.azahar.lang.impl;

import java.util.Locale;
import java.util.ResourceBundle;

import org.selralio.azahar.lang.LanguageBundle;

public class LanguageBundleFactory {

	public LanguageBundleFactory() {
	
	}
	
	public LanguageBundleImpl createLanguageBundle(final String bundleName) {
		if (bundleName == null) {
			throw new IllegalArgumentException();
		}
		// Uses the default locale and the caller's class loader; a missing bundle raises
		// MissingResourceException.
		ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
		return new LanguageBundleImpl(bundle, bundleName);
	}

	public LanguageBundleImpl createLanguageBundle(final String bundleName, LanguageBundle parent, ClassLoader cl) {
		if (bundleName == null || cl == null) {
			throw new IllegalArgumentException();
		}
		// A null parent is accepted and leaves the bundle without a fallback.
		ResourceBundle bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault() , cl);
		return new LanguageBundleImpl(bundle, parent, bundleName);
	}
	
}
