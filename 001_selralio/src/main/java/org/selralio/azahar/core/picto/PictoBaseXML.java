/*
 * Converts a picto base to and from a nanoxml element tree whose root holds a tags section, a
 * tags_apps section and a pictos section. Reader parses the whole stream first, then creates tags,
 * then app tags, and finally pictos on the given PictoBase. Each picto's id is read from the file
 * when the file version is 1.0 or later, and taken from the base's counter otherwise. Writer pulls
 * the pictos, tags and app tags from the base and builds the same layout stamped with the current
 * version. The per-picto tag and app lists are stored as comma-joined attributes.
 */
package org.selralio.azahar.core.picto;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Vector;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.NonValidator;
import net.n3.nanoxml.StdXMLBuilder;
import net.n3.nanoxml.StdXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLException;
import net.n3.nanoxml.XMLWriter;

import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.util.Strings;

class PictoBaseXML {

	private static final String ELE_PICTOBASE = "pictobase";

	private static final String ELE_PICTOS = "pictos";

	private static final String ELE_PICTO = "picto";

	private static final String ELE_TAGS = "tags";

	private static final String ELE_TAG = "tag";

	private static final String ATT_VERSION = "version";

	private static final String ATT_SIZE = "size";

	private static final String ATT_ID = "id";

	private static final String ATT_NAME = "name";

	private static final String ATT_IMAGE = "image";

	private static final String ATT_SOUND = "sound";

	private static final String ATT_COLOR = "color";

	private static final String ATT_TEXT = "text";

	private static final String ATT_TAGS = "tags";
	
	private static final String ATT_SYSTEM = "system";

	private static final String ATT_APPS = "apps";

	private static final String ELE_TAGS_APPS = "tags_apps";

	private static final String ELE_TAG_APP = "tag_app";

	/**
	 * Writer stamps this on every file, and Reader compares a file's version against it to decide
	 * whether pictos carry their own ids.
	 */
	private static final String CURRENT_FILE_VERSION = "1.0";

	/**
	 * Reads picto definitions from an XML stream.
	 */
	protected static class Reader {

		private final IXMLParser parser;

		public Reader(final InputStream is) throws IOException {

			if (is == null) {
				throw new IllegalArgumentException();
			}

			this.parser = new StdXMLParser();
			this.parser.setBuilder(new StdXMLBuilder());
			this.parser.setValidator(new NonValidator());
			this.parser.setReader(new StdXMLReader(is));

		}

		/**
		 * Parses the XML document.
		 * 
		 * @throws XMLException
		 *             if the XML file is invalid
		 */
		public void read(PictoBase pictobase) throws XMLException {

			if (pictobase == null) {
				throw new IllegalArgumentException("pictobase is null");
			}

			// Resets the base's id counter before any id from this file is recorded or generated.
			pictobase.resetLastId();

			final IXMLElement root = (IXMLElement) this.parser.parse();

			// A root without a version attribute is treated as "0.9". That compares below "1.0",
			// so ids are generated rather than read.
			String fileVersion = root.getAttribute(ATT_VERSION, null);
			if (fileVersion == null) {
				fileVersion = "0.9";
			}

			// For example, "1.0" compares equal to the current version, giving 0 and usesId true,
			// while "0.9" gives a negative result and usesId false.
			boolean usesId = Strings.compareVersions(fileVersion,
					CURRENT_FILE_VERSION) >= 0;

			// Sections are found by name, so their order in the file does not matter, even though
			// Writer emits pictos before tags.
			final IXMLElement tagsElem = root.getFirstChildNamed(ELE_TAGS);
			// Any size attribute on the section is ignored, because the loop counts the actual
			// children.
			final Vector vTag = tagsElem.getChildrenNamed(ELE_TAG);

			for (int i = 0; i < vTag.size(); i++) {

				final IXMLElement tag = (IXMLElement) vTag.get(i);

				pictobase.createTag(tag.getAttribute(ATT_NAME, null));
			}

			final IXMLElement tagsAppsElem = root
					.getFirstChildNamed(ELE_TAGS_APPS);
			final Vector vTagApp = tagsAppsElem
					.getChildrenNamed(ELE_TAG_APP);

			for (int i = 0; i < vTagApp.size(); i++) {

				final IXMLElement tagApp = (IXMLElement) vTagApp.get(i);

				pictobase.createAppTag(tagApp.getAttribute(ATT_NAME, null));
			}

			final IXMLElement pictos = root.getFirstChildNamed(ELE_PICTOS);
			final Vector vPicto = pictos.getChildrenNamed(ELE_PICTO);

			long id = 0L;

			for (int i = 0; i < vPicto.size(); i++) {

				final IXMLElement picto = (IXMLElement) vPicto.get(i);

				if (usesId) {

					String sId = picto.getAttribute(ATT_ID, null);

					// A missing or non-numeric id makes Long.parseLong throw
					// NumberFormatException, which stops the read partway through.
					id = Long.parseLong(sId);

					// Lets the base account for the id read from the file, so later generated ids
					// can take it into account.
					pictobase.updateLastId(id);

				} else {

					// Files older than version 1.0 carry no ids.
					id = pictobase.getNextId();
				}

				String name = picto.getAttribute(ATT_NAME, null);

				String image = picto.getAttribute(ATT_IMAGE, null);

				String sound = picto.getAttribute(ATT_SOUND, null);

				String sColor = picto.getAttribute(ATT_COLOR, null);

				Color color = Color.parseColor(sColor);

				String text = picto.getAttribute(ATT_TEXT, null);

				String[] tags = parseTags(picto.getAttribute(ATT_TAGS, null));

				String[] apps = parseTags(picto.getAttribute(ATT_APPS, null));

				// Any value, even an empty one, marks the picto as system, since only the
				// attribute's presence is tested.
				boolean system = (picto.getAttribute(ATT_SYSTEM, null) != null);

				pictobase.createPicto(id, name, image, sound, color, text,
						tags, apps, system);
			}
			
			System.gc();
		}

		/**
		 * An absent attribute yields an empty array rather than null. Otherwise the
		 * comma-separated value is handed to Strings.split.
		 */
		private static String[] parseTags(String tags) {
			
			if (tags == null) {
				return new String[0];
			} else {
			return Strings.split(
					tags, 
					","
				);
			}
		}
	}

	/**
	 * Writes picto definitions as XML.
	 */
	protected static class Writer {

		private XMLWriter writer;

		public Writer(final PrintWriter pw) {

			if (pw == null) {
				throw new IllegalArgumentException();
			}

			this.writer = new XMLWriter(pw);
		}

		/**
		 * Saves the PictoBase to the file.
		 * 
		 * @param pictobase
		 *            The picto base to save.
		 * @throws IOException
		 *             if writing fails
		 */
		public void write(final PictoBase pictobase) throws IOException {

			if (pictobase == null) {
				throw new IllegalArgumentException("pictobase is null");
			}

			Picto[] pictoList = pictobase.getAllPictoList();

			String[] tagList = pictobase.getTagList();

			String[] appTagList = pictobase.getAppTagList();

			final IXMLElement root = new XMLElement(ELE_PICTOBASE);

			root.setAttribute(ATT_VERSION, CURRENT_FILE_VERSION);

			// Save pictos
			final IXMLElement pictos = new XMLElement(ELE_PICTOS);

			// The size is written for each section but Reader never uses it.
			pictos.setAttribute(ATT_SIZE, String.valueOf(pictoList.length));

			for (int i = 0; i < pictoList.length; i++) {

				final IXMLElement pictoElem = new XMLElement(ELE_PICTO);

				final Picto picto = pictoList[i];

				pictoElem.setAttribute(ATT_ID, Long.toString(picto.getId()));

				pictoElem.setAttribute(ATT_NAME, picto.getName());

				// Text and sound are written only when non-empty, so Reader gets null back for
				// empty values.
				if (picto.getText() != null && picto.getText().length() > 0) {
					pictoElem.setAttribute(ATT_TEXT, picto.getText());
				}

				pictoElem.setAttribute(ATT_IMAGE, picto.getImage());

				if (picto.getSound() != null && picto.getSound().length() > 0) {
					pictoElem.setAttribute(ATT_SOUND, picto.getSound());
				}

				// Color is stored through toString and read back with Color.parseColor.
				pictoElem.setAttribute(ATT_COLOR, picto.getColor().toString());

				String tags = buildTagsAtt(picto, pictobase);

				if (tags != null) {
					pictoElem.setAttribute(ATT_TAGS, tags);
				}

				String apps = buildAppsAtt(picto, pictobase);

				if (apps != null) {
					pictoElem.setAttribute(ATT_APPS, apps);
				}

				if (pictobase.isSystem(picto)) {
					pictoElem.setAttribute(ATT_SYSTEM, "1");
				}

				pictos.addChild(pictoElem);
			}

			root.addChild(pictos);

			// Save tags
			final IXMLElement tags = new XMLElement(ELE_TAGS);

			tags.setAttribute(ATT_SIZE, String.valueOf(tagList.length));

			for (int i = 0; i < tagList.length; i++) {

				final IXMLElement tag = new XMLElement(ELE_TAG);

				tag.setAttribute(ATT_NAME, tagList[i]);

				tags.addChild(tag);
			}

			root.addChild(tags);

			// Save apps
			final IXMLElement apps = new XMLElement(ELE_TAGS_APPS);

			apps.setAttribute(ATT_SIZE, String.valueOf(appTagList.length));

			for (int i = 0; i < appTagList.length; i++) {

				final IXMLElement app = new XMLElement(ELE_TAG_APP);

				app.setAttribute(ATT_NAME, appTagList[i]);

				apps.addChild(app);
			}

			root.addChild(apps);

			// Write file

			this.writer.write(root, true, 0, true);
			
			System.gc();
		}

		/**
		 * An empty tag list returns null, so the attribute is left out. Reader turns the absent
		 * attribute back into an empty array.
		 */
		private String buildTagsAtt(Picto picto, PictoBase pictobase) {
			String[] tags = pictobase.pictoGetTags(picto);

			if (tags.length == 0)
				return null;

			return Strings.toStringList(tags, ",");
		}

	}

	/**
	 * Works like buildTagsAtt but for app tags. It is declared on the outer class rather than
	 * inside Writer.
	 */
	private static String buildAppsAtt(Picto picto, PictoBase pictobase) {

		String[] apps = pictobase.pictoGetAppTags(picto);

		if (apps.length == 0)
			return null;

		return Strings.toStringList(apps, ",");
	}

}
