/*
 * Keeps the in-memory registry of pictos, loaded from PictoBase.xml in the configuration directory
 * on the first getInstance call and written back by save. Each picto is indexed by id and by
 * lowercased name and linked both ways to lowercase tags and app tags: each picto maps to its tag
 * set, and each tag maps to its picto set. System pictos are tracked in their own set and left out
 * of getPictos and the default getPictoList. Pictos are added, replaced and removed through
 * privAddPicto and privRemovePicto so the indexes stay in step. Picto hashing covers every field,
 * so maps keyed by Picto need the exact registered instance.
 */
package org.selralio.azahar.core.picto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.n3.nanoxml.XMLException;

import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.utilities.Utils;

public final class PictoBase {
	private static final Color DEFAULT_COLOR   = new Color(255, 255, 255);
	private static final String TAG = "tag";
	private static final String APP_TAG = "appTag";
	
	protected static final String TAG_DELIMITER = ",";
	private static final String FILENAME = "PictoBase.xml";
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	
	private static PictoBase instance;
	
	/**
	 * Keys are Long ids and values are the registered Picto.
	 */
	private final Map pictoIndexById = new HashMap();
	/**
	 * Keys are lowercased names, so name lookups and the duplicate-name check ignore case.
	 */
	private final Map pictoIndexByName = new HashMap();
	/**
	 * Maps each picto to its Set of lowercase tags; tagPictoMap holds the reverse direction.
	 */
	private final Map pictoTagsMap = new HashMap();
	private final Map pictoAppTagsMap = new HashMap();
	private final Set systemPictoSet = new HashSet();
	/**
	 * Only createTag adds keys here, and the keys are lowercase.
	 */
	private final Map tagPictoMap = new HashMap();
	private final Map appTagPictoMap = new HashMap();
	/**
	 * Keeps app tag names in the case and order they were created, unlike the lowercase keys of
	 * appTagPictoMap.
	 */
	private final List appTagList = new ArrayList();
	/**
	 * Holds the highest id handed out or seen; -1 means none yet, so the first getNextId returns
	 * 0.
	 */
	private long lastId = -1;

	private PictoBase() { 
		super();
		load();
	}
	
	/**
	 * PictoBaseXML.Reader fills this instance, and the stream is closed even when reading fails.
	 * Each failure, including a NullPointerException taken as a malformed file, is rethrown
	 * unchecked, so getInstance fails rather than returning an empty registry.
	 */
	private synchronized void load() {
		File file = new File(Utils.DIR_CONFIG, FILENAME);
		try {
			InputStream is = new FileInputStream(file);
			try {
				PictoBaseXML.Reader reader = new PictoBaseXML.Reader(is);
				reader.read(this);
			} finally {
				is.close();
			}
		} catch (NullPointerException npe) {			
			throw new RuntimeException("Malformed file: "+file.getAbsolutePath(),npe);
		} catch (FileNotFoundException e) {
			throw new RuntimeException("File not found: "+file.getAbsolutePath(),e);
		} catch (IOException e) {
			throw new RuntimeException("IO problem.",e);
		} catch (XMLException xmle) {
			throw new RuntimeException("XML Exception.",xmle);
		}
	}
	
	/**
	 * Overwrites the file with the XML header line followed by the writer's output. Returns false
	 * when the file cannot be opened or the PrintWriter recorded an error.
	 */
	public synchronized boolean save() {
		try {
			File file = new File(Utils.DIR_CONFIG, FILENAME);
			FileWriter fileWriter = new FileWriter(file);
			PrintWriter pw = new PrintWriter(fileWriter);
			try {
				pw.println(HEAD);
				PictoBaseXML.Writer writer = new PictoBaseXML.Writer(pw);
				writer.write(this);
				fileWriter.close();	
				pw.close();
				return !pw.checkError();
			} finally {
				pw.close();
			}
		}
		catch (FileNotFoundException e) { return false;}
		catch (IOException e) { return false;}
	}
	
	protected void updateLastId(long usedId) {
		// Only raises the counter: lastId 4 with usedId 7 becomes 7 and the next getNextId returns
		// 8, while usedId 2 leaves it at 4.
		if (lastId < usedId) {
			lastId = usedId;
		}
	}
	
	protected void resetLastId() {
		lastId = -1;
	}
	
	protected synchronized long getNextId() {
		return ++lastId;
	}
	
	public static synchronized PictoBase getInstance() {
		// If the constructor throws, instance stays null and the next call tries loading again.
		if (instance == null) {
			instance = new PictoBase();
		}
		return instance;
	}
	
	public Picto createPicto(String name, String image, String sound, String text) {
		// Uses DEFAULT_COLOR and no tags or app tags. The id is drawn before the name check, so a
		// refused name still uses up an id.
		return createPicto
			(getNextId(), name, image, sound, DEFAULT_COLOR, text, null, null, false);
	}
	
	public Picto createPicto(String name, String image, String sound, Color color, String text, String app) {
		// A null app becomes a one-element array, and that null entry is skipped when app tags are
		// added.
		return createPicto
			(getNextId(), name, image, sound, color, text, null, new String[] {app}, false);
	}
	
	protected synchronized Picto createPicto
	(long id, String name, String image, String sound, Color color, String text, String tags[], String apps[], boolean system) {
		// Returns null when the name is already registered, ignoring case; image and sound play no
		// part in this check. A null name passes the check and is then rejected by the Picto
		// constructor. A duplicate id throws instead of returning null.
		if (existsPicto(name, image, sound)) {
			return null;
		} 
		if (pictoIndexById.containsKey(new Long(id))) {
			throw new IllegalArgumentException("picto id already exists: "+pictoIndexById.get(new Long(id)));
		} 
		Picto p = new Picto(id, name, image, sound, color, text);
		privAddPicto(p, tags, apps, system);
		return p;
	}
	
	/**
	 *
	 * @param name - name of the picto (case insensitive).
	 * @return picto whose name is equal to "name", or null if there is none.
	 */
	public synchronized Picto getPicto(String name) {
		if (name == null) {
			return null;
		} else {
			return (Picto) pictoIndexByName.get(name.toLowerCase());
		}
	}
	
	public synchronized Picto[] getPictos(String tag) {
		checkArgumentNotNull(TAG, tag);
		// Lowercasing makes the lookup ignore case; an unknown tag gives an empty array.
		tag = tag.toLowerCase();
		Set pictoSet = (Set) tagPictoMap.get(tag);
		if (pictoSet != null) {
			Iterator itr = pictoSet.iterator();
			List listPictos = new ArrayList();
			while (itr.hasNext()) {
				Picto picto = (Picto)itr.next();
				boolean system = systemPictoSet.contains(picto);
				if (system == false) {
					listPictos.add(picto);
				}
			}
			return (Picto[]) listPictos.toArray(new Picto[listPictos.size()]);
		} else {
			return new Picto[0];
		}
	}
	
	public synchronized Picto[] getPictoList() {
		return getPictoList(false);
	}
	
	public synchronized Picto[] getPictoList(boolean system) {
		// With system true every picto is returned, in HashMap order, which is not stable.
		Iterator itr = pictoIndexById.values().iterator();
		List listPictos = new ArrayList();
		while (itr.hasNext()) {
			Picto picto = (Picto)itr.next();
			boolean isSystem = systemPictoSet.contains(picto);
			// system pictos are skipped unless requested
			if (system == false && isSystem == true) {
				continue;
			}
			listPictos.add(picto);
		}
		return (Picto[]) listPictos.toArray(new Picto[listPictos.size()]);		
	}
	
	protected synchronized Picto[] getAllPictoList() {
		Collection pictoList = pictoIndexById.values();
		return (Picto[]) pictoList.toArray(new Picto[pictoList.size()]);
	}
	
	/**
	 * Returns a new instance with the same id. The argument is no longer registered, so callers
	 * must use the result. A system picto keeps its old name. A name used by another picto,
	 * compared ignoring case, returns null and changes nothing.
	 */
	public synchronized Picto modifyPicto
	(Picto picto, String name, String image, String sound, Color color, String text) {
		if (! isPresent(picto)) {
			throw new IllegalArgumentException("picto not registered");
		}
		if (name == null|| image == null || color == null) {
			throw new IllegalArgumentException
			("argument null: name="+name+", image="+image+", color="+color);
		}
		// A system picto's name is forced back to its current one before the name-clash check.
		boolean isSystemPicto = systemPictoSet.contains(picto);
		if (isSystemPicto == true) { name = picto.getName(); }
		long id = picto.getId();
		Picto sameName = (Picto) pictoIndexByName.get(name.toLowerCase());
		// Finding this same id under the name is allowed, so a change of case alone is accepted.
		if (sameName != null && sameName.getId() != id) {
			return null;
		}
		// The tag sets are captured first; privRemovePicto detaches them from the maps without
		// clearing them, so they can be applied to the new instance, whose different hash rules
		// out reusing the old entries. For a system picto, privAddPicto ignores them.
		Set tags = (Set) pictoTagsMap.get(picto);
		Set appTags = (Set) pictoAppTagsMap.get(picto);
		privRemovePicto(picto);
		picto = null;
		Picto newPicto = new Picto(id, name, image, sound, color, text);
		privAddPicto(newPicto, tags, appTags, isSystemPicto);
		return newPicto;
	}
	
	public synchronized void removePicto(Picto picto) {
		privRemovePicto(picto);
	}
	
	public synchronized boolean isPresent(Picto picto) {
		checkArgumentNotNull("picto", picto);
		// Matches by id only, so a different instance with the same id counts as present.
		if (pictoIndexById.get(new Long(picto.getId())) != null) {
			return true;
		} else {
			return false;
		}
	}
	private synchronized boolean existsPicto(String name, String image, String sound) {
		// Only the name is consulted, and a null name reports false.
		if (name != null) {
			name = name.toLowerCase();
			if (pictoIndexByName.get(name) != null) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	private void checkPicto(Picto picto) {
		if (isPresent(picto) == false) {
			throw new PictoNotFoundException("picto="+picto);
		}
	}
	
	public synchronized boolean isSystem(Picto picto) {
		checkArgumentNotNull("picto", picto);
		// Uses full Picto equality, so an instance with the same id but different field values is
		// not reported as system.
		boolean res = systemPictoSet.contains(picto);
		return res;
	}
	
	public boolean isNameUsed(String name) {
		return existsPicto(name, null, null);
	}
	
	public boolean isImageUsed(String image) {
		// Builds the whole image list on each call, and the match is exact and case-sensitive.
		return Arrays.asList(getImagesUsed()).contains(image);
	}
	
	public synchronized String[] getImagesUsed() {
		Set set = new HashSet();
		Iterator itr = pictoIndexById.values().iterator();
		while (itr.hasNext()) {
			Picto picto = (Picto) itr.next();
			set.add(picto.getImage());
		}
		return (String[]) set.toArray(new String[set.size()]);
	}
	
	public synchronized boolean createTag(String tag) {
		checkArgumentNotNull(TAG, tag);
		tag = tag.toLowerCase();
		// Returns false for an empty name or one that already exists ignoring case; the new tag
		// starts with no pictos.
		if (tag.length() == 0) { return false; }
		if (existsTag(tag)) {
			return false;
		} else {
			tagPictoMap.put(tag, new HashSet());
			return true;
		}
	}
		
	public synchronized String[] getTagList() {
		Set tagSet = tagPictoMap.keySet();
		return (String[]) tagSet.toArray(new String[tagSet.size()]);
	}
	
	public synchronized boolean existsTag(String tag) {
		checkArgumentNotNull(TAG, tag);
		return tagPictoMap.containsKey(tag.toLowerCase());
	}
	
	public synchronized void deleteTag(String tag) {
		checkArgumentNotNull(TAG, tag);
		tag = tag.toLowerCase();
		// Unlinks the tag from each picto that carried it; an unknown tag throws
		// IllegalArgumentException.
		Set pictos = (Set) tagPictoMap.remove(tag);
		if (pictos != null) {
			Iterator itr = pictos.iterator();
			while (itr.hasNext()) {
				Picto picto = (Picto) itr.next();
				Set tags = (Set) pictoTagsMap.get(picto);
				tags.remove(tag);
			}
		} else {
			throw new IllegalArgumentException("tag doesn't exists: "+tag);
		}
	}
		
	public synchronized void deleteAppTag(String appTag) {
		checkArgumentNotNull("appTag", appTag);
		// The list entry is removed only when the given case matches the case it was created with,
		// while the map key is removed ignoring case.
		appTagList.remove(appTag);
		appTag = appTag.toLowerCase();
		appTagPictoMap.remove(appTag);
	}
	
	public synchronized void createAppTag(String appTag) {
		checkArgumentNotNull("appTag", appTag);
		// Has no duplicate check: creating the same name twice lists it twice and replaces its
		// picto set with a new empty one.
		appTagList.add(appTag);
		appTagPictoMap.put(appTag.toLowerCase(), new HashSet());
	}
	
	public synchronized boolean existsAppTag(String appTag) {
		checkArgumentNotNull("appTag", appTag);
		return appTagPictoMap.containsKey(appTag.toLowerCase());
	}
	
	public synchronized String[] getAppTagList() {
		return (String[]) appTagList.toArray(new String[appTagList.size()]);
	}
	
	public synchronized Picto[] getAppPictos(String appTag) {
		checkArgumentNotNull("appTag", appTag);
		appTag = appTag.toLowerCase();
		Set pictoSet = (Set) appTagPictoMap.get(appTag);
		if (pictoSet != null) {
			// Unlike getPictos, this does not filter out system pictos.
			return (Picto[]) pictoSet.toArray(new Picto[pictoSet.size()]);
		} else {
			return new Picto[0];
		}
	}

	public synchronized void pictoAddTag(Picto picto, String tag) {
		checkArgumentNotNull(TAG, tag);		
		checkPicto(picto);
		pictoAddTags(picto, new String[] {tag});
	}
	
	public synchronized void pictoAddTags(Picto picto, String tags[]) {
		checkArgumentNotNull("picto", picto);
		checkArgumentNotNull("tags", tags);
		checkPicto(picto);
		Set tagSet = (Set) pictoTagsMap.get(picto);
		if (tagSet == null) {
			tagSet = new HashSet();
			pictoTagsMap.put(picto, tagSet);
		}
		// Tags are stored lowercase and null entries are skipped. A tag never made with createTag
		// is still recorded on the picto but gets no reverse link, so getPictos will not find the
		// picto under it.
		for (int i=0; i < tags.length; i++) {
			String tag = tags[i]; 
			if (tag != null) {
				tag = tag.toLowerCase();
				tagSet.add(tag);
				Set pictoSet = (Set) tagPictoMap.get(tag);
				if (pictoSet != null) {
					pictoSet.add(picto);
				}
			}
		}
	}
	
	public synchronized String[] pictoGetTags(Picto picto) {
		checkArgumentNotNull("picto", picto);
		checkPicto(picto);
		Set tags = (Set) pictoTagsMap.get(picto);
		if (tags != null) {
			return (String[]) tags.toArray(new String[tags.size()]);
		} else {
			return new String[0];
		}
	}	
		
	public synchronized boolean pictoIsTagged(Picto picto, String tag) {
		checkArgumentNotNull("picto", picto);
		checkArgumentNotNull(TAG, tag);
		checkPicto(picto);
		tag = tag.toLowerCase();
		Set tags = (Set) pictoTagsMap.get(picto);
		if (tags != null) {
			return tags.contains(tag);
		}
		return false;
	}
	
	public synchronized void pictoSetTags(Picto picto, String[] tags) {
		checkArgumentNotNull("picto", picto);
		checkArgumentNotNull("tags", tags);
		checkPicto(picto);
		// The old tags are unlinked in both directions before the new array is added.
		pictoRemoveTags(picto);
		pictoAddTags(picto, tags);
	}
	
	public synchronized void pictoRemoveTag(Picto picto, String tag) {
		checkArgumentNotNull("picto", picto);
		checkArgumentNotNull(TAG, tag);
		checkPicto(picto);
		tag = tag.toLowerCase();
		Set tagSet = (Set) pictoTagsMap.get(picto);
		if (tagSet != null) {
			tagSet.remove(tag);
		}
		Set pictoSet = (Set) tagPictoMap.get(tag);
		if (pictoSet != null) {
			pictoSet.remove(picto);
		}
	}
	
	private synchronized void pictoRemoveTags(Picto picto) {
		Set tagSet = (Set) pictoTagsMap.remove(picto);
		if (tagSet != null) {
			Iterator itr = tagSet.iterator();
			while (itr.hasNext()) {
				String tag = (String) itr.next();
				Set pictoSet = (Set) tagPictoMap.get(tag);
				if (pictoSet != null) {
					pictoSet.remove(picto);
				}
			}
		}
	}
	
	public synchronized void pictoAddAppTags(Picto picto, String app) {
		checkArgumentNotNull("picto", picto);
		checkArgumentNotNull("app", app);
		checkPicto(picto);
		pictoAddAppTags(picto, new String[] {app});
	}

	private synchronized void pictoAddAppTags(Picto picto, String apps[]) {
		Set appTagsSet = (Set) pictoAppTagsMap.get(picto);
		if (appTagsSet == null) {
			appTagsSet = new HashSet();
			pictoAppTagsMap.put(picto, appTagsSet);
		}
		// Uses the same rules as pictoAddTags: names are lowercased, nulls are skipped, and only
		// app tags already in appTagPictoMap get the reverse link.
		for (int i=0; i < apps.length; i++) {
			String appTag = apps[i];
			if (appTag != null) {
				appTag = appTag.toLowerCase();
				appTagsSet.add(appTag);
				Set pictoSet = (Set) appTagPictoMap.get(appTag);
				if (pictoSet != null) {
					pictoSet.add(picto);
				}
			}
		}
	}
	
	public synchronized void pictoSetAppTags(Picto picto, String apps[]) {
		checkArgumentNotNull("picto", picto);
		checkArgumentNotNull("apps", apps);
		checkPicto(picto);
		pictoRemoveAppTags(picto);
		pictoAddAppTags(picto, apps);
	}	
	
	public synchronized String[] pictoGetAppTags(Picto picto) {
		checkArgumentNotNull("picto", picto);
		checkPicto(picto);
		Set appTagSet = (Set) pictoAppTagsMap.get(picto);
		if (appTagSet != null) {
			return (String[]) appTagSet.toArray(new String[appTagSet.size()]);
		} else {
			return new String[0];
		}
	}
	
	public synchronized void pictoModifyAppTags(Picto picto, String oldAppTag, String newAppTag) {
		checkArgumentNotNull("picto", picto);
		checkArgumentNotNull("apps", oldAppTag);
		checkPicto(picto);
		// Stored app tags are lowercase and contains is case-sensitive, so oldAppTag matches only
		// in lowercase. For example, tags {"a","b"} with old "a" and new "C" become {"b","c"}. A
		// null newAppTag just drops the old one.
		String appTags[] = pictoGetAppTags(picto);
		List listAppTags = new ArrayList();
		for (int i = 0; i < appTags.length; i++) {
			listAppTags.add(appTags[i]);
		}
		if (listAppTags.contains(oldAppTag) == true) {
			listAppTags.remove(oldAppTag);
			listAppTags.add(newAppTag);
		}
		String[] apps = new String[listAppTags.size()];
		apps = (String[]) listAppTags.toArray(apps);
		pictoRemoveAppTags(picto);
		pictoAddAppTags(picto, apps);
	}
	
	private synchronized void pictoRemoveAppTags(Picto picto) {
		Set appTagsSet = (Set) pictoAppTagsMap.remove(picto);
		if (appTagsSet != null) {
			Iterator itr = appTagsSet.iterator();
			while (itr.hasNext()) {
				String appTag = (String) itr.next();
				Set pictoSet = (Set) appTagPictoMap.get(appTag);
				if (pictoSet != null) {
					pictoSet.remove(picto);
				}
			}
		}
	}

	protected synchronized void privAddPicto
	(Picto picto, String tags[], String apps[], boolean system) {
		// Copying into a HashSet drops duplicate entries before the Set overload runs.
		Set tagSet = (tags != null ? new HashSet(Arrays.asList(tags)) : null);
		Set appTagSet = (apps != null ? new HashSet(Arrays.asList(apps)) : null);
		privAddPicto(picto, tagSet, appTagSet, system);
	}
	
	protected synchronized void privAddPicto
	(Picto picto, Set tagSet, Set appsTagSet, boolean system) {
		checkArgumentNotNull("picto", picto);
		if (picto.getId() < 0) {
			throw new IllegalArgumentException("Invalid picto: Id is wrong, picto="+picto);
		}
		// The id index is filled first because pictoAddTags calls checkPicto, which needs the id
		// registered. Both puts overwrite any entry with the same key.
		pictoIndexById.put(new Long(picto.getId()), picto);
		pictoIndexByName.put(picto.getName().toLowerCase(), picto);
		// System pictos get no tags or app tags here.
		if (system == true) {
			systemPictoSet.add(picto);
		}
		else {
			if (tagSet != null) {
				String tags[] = new String[tagSet.size()];
				tagSet.toArray(tags);
				pictoAddTags(picto, tags);
			}
			if (appsTagSet != null) {
				String appTags[] = new String[appsTagSet.size()];
				appsTagSet.toArray(appTags);
				pictoAddAppTags(picto, appTags);
			}
		}
	}
	
	protected synchronized void privRemovePicto(Picto picto) {
		checkArgumentNotNull("picto", picto);
		if (picto.getId() < 0) {
			throw new IllegalArgumentException("Invalid picto: Id is wrong"+picto);
		}
		pictoIndexById.remove(new Long(picto.getId()));
		pictoIndexByName.remove(picto.getName().toLowerCase());
		pictoRemoveTags(picto);
		pictoRemoveAppTags(picto);
	}
	
	private static void checkArgumentNotNull(String name, Object arg) {
		if (arg == null) {
			throw new IllegalArgumentException(name+" cannot be null");
		}
	}
}
