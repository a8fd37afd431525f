/*
 * Chooses and builds the editor for a parameter by testing its conditions in a fixed order, then
 * attaches a localized help string to the editor's group. The first matching condition wins, so a
 * parameter with several conditions gets the earliest editor in the chain. For example, TIMER is
 * tested before MTU_TIMER, so a parameter with both gets a plain TimerComposite. The audio-style
 * conditions share one editor class and differ only in the directory passed in. A parameter with
 * no recognized condition falls back to StringComposite built without the SWT.MULTI style.
 */
package org.selralio.azahar.tutor.view.swt.param;

import java.io.File;

import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.Tutor;
import org.selralio.azahar.tutor.language.LanguageKeys;
import org.selralio.azahar.tutor.language.Locale;
import org.selralio.azahar.tutor.model.parameter.Parameter;
import org.selralio.azahar.tutor.view.swt.SWTTutorView;
import org.selralio.azahar.tutor.view.swt.help.HelpIconStuff;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public final class ParamCompositeFactory {
	private final Tutor tutor;
	private final SWTTutorView tutorView;
	private final LanguageBundle lang;
	
	public ParamCompositeFactory(Tutor tutor, SWTTutorView tutorView, LanguageBundle languageBundle) {
		this.tutor = tutor;
		this.tutorView = tutorView;
		this.lang = languageBundle;
	}
	
	/**
	 * applicationName goes only to the picto editors. stateName serves only to build the help key,
	 * together with the parameter's name.
	 */
	public ParamComposite createParamComposite(Composite parent, Parameter parameter, String applicationName, String stateName) {
		ParamComposite res = null;
		// Each editor's constructor reruns checkParameter through the base class and throws
		// IllegalArgumentException on a mismatch, so this chain and those checks must agree.
		if (parameter.getCondition("TIMER") != null) {
			res = new TimerComposite(tutorView, parent, parameter, lang);
		} else if (parameter.getCondition("DAYTIME") != null) {
			res = new DayTimeComposite(tutorView, parent, parameter, lang);
		} else if (parameter.getCondition("RINGCONTACTS") != null) {
			res = new RingContactsComposite(tutorView, parent, parameter, lang, tutor.getContactsModel());
		} else if (parameter.getCondition("TAGS") != null) {
			res = new TagsComposite(tutorView, parent, parameter, lang);
		} else if (parameter.getCondition("PICTOLIST") != null) {		
			res = new PictoListComposite(tutorView, parent, parameter, lang, applicationName);
		} else if (parameter.getCondition("PICTOSET") != null) {		
			res = new PictoSetComposite(tutorView, parent, parameter, lang, applicationName);
		} else if (parameter.getCondition("BOOLEAN") != null) {
			res = new BooleanComposite(tutorView, parent, parameter, lang);
		} else if (parameter.getCondition("COLOR") != null) {
			res = new ColorComposite(tutorView, parent, parameter, lang);
		} else if (parameter.getCondition("INTEGER") != null) {
			res = new IntegerComposite(tutorView, parent, parameter, lang);
		} else if (parameter.getCondition("BELONGTO") != null) {
			res = new RadioButtonComposite(tutorView, parent, parameter, lang);
		} else if (parameter.getCondition("PICTO") != null) {
			res = new PictoComposite2(tutorView, parent, parameter, lang, applicationName);
		} else if (parameter.getCondition("IMAGE") != null) {		
			res = new ImageComposite(tutorView, parent, parameter, lang);
		} else if (parameter.getCondition("AUDIOSOS") != null) {		
			// The audio branches pass the same arguments except the folder File, which selects the
			// directory of sounds to offer.
			res = new AudioComposite(tutorView, parent, parameter, lang, new File(Utils.DIR_AUDIO_SOS), tutor.getConfigCrawler());
		} else if (parameter.getCondition("AUDIOALARMS") != null) {		
			res = new AudioComposite(tutorView, parent, parameter, lang, new File(Utils.DIR_AUDIO_ALARMS), tutor.getConfigCrawler());
		} else if (parameter.getCondition("AUDIOALARMSVOICE") != null) {		
			res = new AudioComposite(tutorView, parent, parameter, lang, new File(Utils.DIR_AUDIO_ALARMS_VOICE), tutor.getConfigCrawler());
		} else if (parameter.getCondition("AUDIOTICTAC") != null) {		
			res = new AudioComposite(tutorView, parent, parameter, lang, new File(Utils.DIR_AUDIO_TICTAC), tutor.getConfigCrawler());
		} else if (parameter.getCondition("AUDIOTICTACFINISH") != null) {		
			res = new AudioComposite(tutorView, parent, parameter, lang, new File(Utils.DIR_AUDIO_TICTAC_FINISH), tutor.getConfigCrawler());
		} else if (parameter.getCondition("MUSIC") != null) {		
			res = new AudioComposite(tutorView, parent, parameter, lang, new File(Utils.DIR_MUSIC), tutor.getConfigCrawler());
		} else if (parameter.getCondition("VIDEO") != null) {
			res = new VideoComposite(tutorView, parent, parameter, lang, new File(Utils.DIR_VIDEO), tutor.getConfigCrawler());
		} else if (parameter.getCondition("URL") != null) {
			res = new URLRadioComposite(tutorView, parent, parameter, lang);
		} else if (parameter.getCondition("TEXT") != null) {
			// TEXT gets the multi-line style; the final fallback uses the constructor without a
			// style argument.
			res = new StringComposite(tutorView, parent, parameter, lang, SWT.MULTI);
		} else if (parameter.getCondition("DAYLIST") != null) {
			final Locale locale = tutor.getLocale();
			// The check list is labelled with the short day names from the tutor's locale.
			res = new CheckListComposite(tutorView, parent, parameter, lang, locale.getDayShortStrings());
		} else if (parameter.getCondition("MTU_TIMER") != null) {
			res = new MTUTimerComposite(tutorView, parent, parameter, lang);
		} else if (parameter.getCondition("EXTERNAPP") != null) {
			res = new ExternAppComposite(tutorView, parent, parameter, lang);
		} else {
			res = new StringComposite(tutorView, parent, parameter, lang);
		}
		final Composite composite = res.getComposite();
		// The help key combines the state name and the parameter name, so the same parameter can
		// show different help in different states.
		final String helpString = lang.getString(LanguageKeys.paramHelpStringKey(stateName, parameter.getName()));
		HelpIconStuff.associateHelpToControl(composite, helpString);
		return res;
	}
}
