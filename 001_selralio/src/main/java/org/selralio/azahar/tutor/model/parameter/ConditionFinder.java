/*
 * Maps condition names to the classes that implement them in this package, so a condition named in
 * text can be resolved to a Java type. The static initializer calls the lazy accessors at the
 * bottom, each of which loads one class by its fully qualified name through Class.forName and
 * caches it in a static field. The loop then keys every loaded class by its simple name in lower
 * case, and findConditionType lower-cases the requested name before looking it up. The map is
 * filled once when the class is initialized and is only read afterwards, so every lookup goes
 * through that single shared table.
 */
package org.selralio.azahar.tutor.model.parameter;

import java.util.HashMap;
import java.util.Map;

import org.selralio.azahar.util.Strings;

/**
 * Used to find a condition type given its
 * @link org.selralio.azahar.tutor.model.parameter.Condition#getName() name.
 *
 */
final class ConditionFinder
{
    /**
     * Raw map from lower-case simple class name to Class object; entries are added only in the
     * static block below, and values are read back with a cast in findConditionType.
     */
    private static final Map classesMap;

    /**
     * Runs once, when ConditionFinder is initialized. If an accessor throws NoClassDefFoundError,
     * that Error leaves the initializer unwrapped, class initialization fails, and any later use
     * of ConditionFinder in the same JVM also fails instead of returning a partial map.
     */
    static
    {
        // Building this array forces every listed condition class to be loaded and initialized up
        // front, so a missing class surfaces at initialization rather than at the first lookup of
        // that name.
        Class classes[] = new Class[] {
            andClass(),
            musicClass(),
            audioClass(),
            belongToClass(),
            booleanClass(),
            colorClass(),
            contactClass(),
            equalToClass(),
            falseIfClass(),
            falseIfNotClass(),
            greaterThanClass(),
            greaterThanOrEqualToClass(),
            imageClass(),
            integerClass(),
            isFalseClass(),
            isTrueClass(),
            lessThanClass(),
            lessThanOrEqualToClass(),
            notBelongToClass(),
            notEqualToClass(),
            orClass(),
            pictoClass(),
            tagClass(),
            tagsClass(),
            pictoListClass(),
            pictoSetClass(),
            smsClass(),
            timerClass(),
            mtuTimerClass(),
            trueIfClass(),
            trueIfNotClass(),
            xorClass(),
            ringContactsClass(),
            urlClass(),
            textClass(),
            audioSosClass(),
            dayListClass(),
            dayTimeClass(),
            audioAlarmsClass(),
            audioAlarmsVoiceClass(),
            externAppClass(),
            audioTictacClass(),
            audioTictacFinishClass(),
            externAppClass(),
            videoClass(),
        };
        classesMap = new HashMap();
        // Order in the array matters only when two entries produce the same key, because
        // HashMap.put then keeps the value from the later entry.
        for (int i = 0; i < classes.length; i++) {
            // Example: org.selralio.azahar.tutor.model.parameter.GreaterThanOrEqualTo gives the key
            // "greaterthanorequalto". That equals "GREATERTHANOREQUALTO" from getName()
            // lower-cased, so a condition's name finds its own class.
            final String paramName = getParamName(classes[i]);
            // Keys have no package and no case, so two classes with the same simple name in
            // different packages could not both be registered.
            classesMap.put(paramName, classes[i]);
        }
    }

    /**
     * Returns the name of a class object without the package prefix and
     * in lower case mode.
     *
     * @param cls The class object from which the method has to obtain
     *        its parameter name.
     * @return The class name without package prefix and converted into
     *         lower case mode.
     * @throws NullPointerException If the provided parameter is null.
     */
    private static String getParamName(final Class cls) {
        // Class.getName returns the fully qualified name, such as
        // "org.selralio.azahar.tutor.model.parameter.DayList", which the next call reduces to
        // "DayList".
        final String s = cls.getName();
        final String className = Strings.getSimpleClassName(s);
        // String.toLowerCase() with no argument uses the JVM's default locale; findConditionType
        // lower-cases with the same call, so keys and lookup names are folded the same way within
        // one run.
        return className.toLowerCase();
    }

    /**
     * Finds the class that implements the condition specified by the given
     * <code>conditionName</code>.
     *
     * @param name The name of the condition whose implementation class
     *        is going to be recovered by the method.
     * @return The class that implements the requested condition or <code>null</code>
     *         if the name does'nt correspond to any known condition.
     * @throws NullPointerException If <code>name</code> parameter is
     *         <code>null</code>.
     * @see Condition#getName()
     */
    Class findConditionType(final String name) {
        // Example: "GreaterThan", "GREATERTHAN" and "greaterthan" all become "greaterthan" and
        // find GreaterThan. A null name throws NullPointerException here, before the map is
        // consulted.
        final String lowerCaseName = name.toLowerCase();
        // The match is on the exact key, so "greaterthan" never falls through to
        // "greaterthanorequalto". An unknown name makes HashMap.get return null, and the cast of
        // null succeeds. Only the Class is returned: creating an instance is up to the caller, and
        // constructors differ, e.g. EqualTo takes a String referent while FalseIf takes a
        // Parameter and a Condition.
        return (Class) classesMap.get(lowerCaseName);
    }

    // automatically generated code below.
    static Class andClass;
    static Class musicClass;
    static Class audioClass;
    static Class belongToClass;
    static Class booleanClass;
    static Class colorClass;
    static Class contactClass;
    static Class equalToClass;
    static Class falseIfClass;
    static Class falseIfNotClass;
    static Class greaterThanClass;
    static Class greaterThanOrEqualToClass;
    static Class imageClass;
    static Class integerClass;
    static Class isFalseClass;
    static Class isTrueClass;
    static Class lessThanClass;
    static Class lessThanOrEqualToClass;
    static Class notBelongToClass;
    static Class notEqualToClass;
    static Class orClass;
    static Class pictoClass;
    static Class tagClass;
    static Class tagsClass;
    static Class pictoListClass;
    static Class pictoSetClass;
    static Class smsClass;
    static Class timerClass;
    static Class mtuTimerClass;
    static Class trueIfClass;
    static Class trueIfNotClass;
    static Class xorClass;
    static Class ringContactsClass;
    static Class urlClass;
    static Class textClass;
    static Class audioSosClass;
    static Class dayListClass;
    static Class dayTimeClass;
    static Class audioAlarmsClass;
    static Class audioAlarmsVoiceClass;
    static Class externAppClass;
    static Class audioTictacClass;
    static Class audioTictacFinishClass;
    static Class videoClass;

    /**
     * Each accessor below follows the same lazy pattern: on the first call it loads the class and
     * stores it in its field, and later calls return the cached value. There is no locking, so two
     * threads racing on the first call may both call Class.forName, but both store the same Class
     * for the same loader.
     */
    static Class andClass() {
        if (andClass == null) {
            try {
                // Class.forName(String) loads and initializes the class with the class loader of
                // ConditionFinder, so any static initializer in And runs here.
                andClass = Class.forName("org.selralio.azahar.tutor.model.parameter.And");
            }catch(ClassNotFoundException e) {
                // ClassNotFoundException is checked, and the static initializer cannot throw a
                // checked exception, so it is rethrown as the unchecked NoClassDefFoundError with
                // the same message.
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return andClass;
    }

    static Class musicClass() {
        if (musicClass == null) {
            try {
                musicClass = Class.forName("org.selralio.azahar.tutor.model.parameter.Music");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return musicClass;
    }

    static Class audioClass() {
        if (audioClass == null) {
            try {
                audioClass = Class.forName("org.selralio.azahar.tutor.model.parameter.Audio");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return audioClass;
    }

    static Class belongToClass() {
        if (belongToClass == null) {
            try {
                belongToClass = Class.forName("org.selralio.azahar.tutor.model.parameter.BelongTo");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return belongToClass;
    }

    static Class booleanClass() {
        if (booleanClass == null) {
            try {
                // This loads the package's own Boolean class, not java.lang.Boolean, because the
                // full name is given. Its map key is "boolean".
                booleanClass = Class.forName("org.selralio.azahar.tutor.model.parameter.Boolean");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return booleanClass;
    }

    static Class colorClass() {
        if (colorClass == null) {
            try {
                colorClass = Class.forName("org.selralio.azahar.tutor.model.parameter.Color");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return colorClass;
    }

    static Class contactClass() {
        if (contactClass == null) {
            try {
                // Contact.getName() returns "CONTACT", which lower-cases to this class's key
                // "contact", so the class is found from its own name.
                contactClass = Class.forName("org.selralio.azahar.tutor.model.parameter.Contact");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return contactClass;
    }

    static Class equalToClass() {
        if (equalToClass == null) {
            try {
                equalToClass = Class.forName("org.selralio.azahar.tutor.model.parameter.EqualTo");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return equalToClass;
    }

    static Class falseIfClass() {
        if (falseIfClass == null) {
            try {
                falseIfClass = Class.forName("org.selralio.azahar.tutor.model.parameter.FalseIf");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return falseIfClass;
    }

    static Class falseIfNotClass() {
        if (falseIfNotClass == null) {
            try {
                falseIfNotClass = Class.forName("org.selralio.azahar.tutor.model.parameter.FalseIfNot");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return falseIfNotClass;
    }

    static Class greaterThanClass() {
        if (greaterThanClass == null) {
            try {
                greaterThanClass = Class.forName("org.selralio.azahar.tutor.model.parameter.GreaterThan");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return greaterThanClass;
    }

    static Class greaterThanOrEqualToClass() {
        if (greaterThanOrEqualToClass == null) {
            try {
                // The key for this class is "greaterthanorequalto", which matches
                // GreaterThanOrEqualTo.getName() once lower-cased.
                greaterThanOrEqualToClass = Class.forName("org.selralio.azahar.tutor.model.parameter.GreaterThanOrEqualTo");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return greaterThanOrEqualToClass;
    }

    static Class imageClass() {
        if (imageClass == null) {
            try {
                imageClass = Class.forName("org.selralio.azahar.tutor.model.parameter.Image");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return imageClass;
    }

    static Class integerClass() {
        if (integerClass == null) {
            try {
                // Inside this package the simple name Integer refers to this class, which is why
                // condition classes such as EqualTo and GreaterThan write
                // java.lang.Integer.parseInt in full.
                integerClass = Class.forName("org.selralio.azahar.tutor.model.parameter.Integer");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return integerClass;
    }

    static Class isFalseClass() {
        if (isFalseClass == null) {
            try {
                // IsFalse.getName() returns "ISFALSE", matching the key "isfalse" produced for
                // this class.
                isFalseClass = Class.forName("org.selralio.azahar.tutor.model.parameter.IsFalse");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return isFalseClass;
    }

    static Class isTrueClass() {
        if (isTrueClass == null) {
            try {
                isTrueClass = Class.forName("org.selralio.azahar.tutor.model.parameter.IsTrue");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return isTrueClass;
    }

    static Class lessThanClass() {
        if (lessThanClass == null) {
            try {
                lessThanClass = Class.forName("org.selralio.azahar.tutor.model.parameter.LessThan");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return lessThanClass;
    }

    static Class lessThanOrEqualToClass() {
        if (lessThanOrEqualToClass == null) {
            try {
                lessThanOrEqualToClass = Class.forName("org.selralio.azahar.tutor.model.parameter.LessThanOrEqualTo");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return lessThanOrEqualToClass;
    }

    static Class notBelongToClass() {
        if (notBelongToClass == null) {
            try {
                notBelongToClass = Class.forName("org.selralio.azahar.tutor.model.parameter.NotBelongTo");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return notBelongToClass;
    }

    static Class notEqualToClass() {
        if (notEqualToClass == null) {
            try {
                notEqualToClass = Class.forName("org.selralio.azahar.tutor.model.parameter.NotEqualTo");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return notEqualToClass;
    }

    static Class orClass() {
        if (orClass == null) {
            try {
                orClass = Class.forName("org.selralio.azahar.tutor.model.parameter.Or");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return orClass;
    }

    static Class pictoClass() {
        if (pictoClass == null) {
            try {
                pictoClass = Class.forName("org.selralio.azahar.tutor.model.parameter.Picto");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return pictoClass;
    }

    static Class tagClass() {
        if (tagClass == null) {
            try {
                tagClass = Class.forName("org.selralio.azahar.tutor.model.parameter.Tag");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return tagClass;
    }

    static Class tagsClass() {
        if (tagsClass == null) {
            try {
                tagsClass = Class.forName("org.selralio.azahar.tutor.model.parameter.Tags");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return tagsClass;
    }

    static Class pictoListClass() {
        if (pictoListClass == null) {
            try {
                pictoListClass = Class.forName("org.selralio.azahar.tutor.model.parameter.PictoList");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return pictoListClass;
    }

    static Class pictoSetClass() {
        if (pictoSetClass == null) {
            try {
                pictoSetClass = Class.forName("org.selralio.azahar.tutor.model.parameter.PictoSet");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return pictoSetClass;
    }

    static Class smsClass() {
        if (smsClass == null) {
            try {
                smsClass = Class.forName("org.selralio.azahar.tutor.model.parameter.Sms");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return smsClass;
    }

    static Class timerClass() {
        if (timerClass == null) {
            try {
                timerClass = Class.forName("org.selralio.azahar.tutor.model.parameter.Timer");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return timerClass;
    }

    static Class mtuTimerClass() {
        if (mtuTimerClass == null) {
            try {
                // The key becomes "mtu_timer", underscore kept, so only a name whose lower case is
                // exactly "mtu_timer" resolves to this class.
                mtuTimerClass = Class.forName("org.selralio.azahar.tutor.model.parameter.MTU_Timer");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return mtuTimerClass;
    }

    static Class trueIfClass() {
        if (trueIfClass == null) {
            try {
                trueIfClass = Class.forName("org.selralio.azahar.tutor.model.parameter.TrueIf");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return trueIfClass;
    }

    static Class trueIfNotClass() {
        if (trueIfNotClass == null) {
            try {
                trueIfNotClass = Class.forName("org.selralio.azahar.tutor.model.parameter.TrueIfNot");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return trueIfNotClass;
    }

    static Class xorClass() {
        if (xorClass == null) {
            try {
                xorClass = Class.forName("org.selralio.azahar.tutor.model.parameter.Xor");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return xorClass;
    }

    static Class ringContactsClass() {
        if (ringContactsClass == null) {
            try {
                ringContactsClass = Class.forName("org.selralio.azahar.tutor.model.parameter.RingContacts");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return ringContactsClass;
    }

    static Class urlClass() {
        if (urlClass == null) {
            try {
                urlClass = Class.forName("org.selralio.azahar.tutor.model.parameter.Url");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return urlClass;
    }

    static Class textClass() {
        if (textClass == null) {
            try {
                textClass = Class.forName("org.selralio.azahar.tutor.model.parameter.Text");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return textClass;
    }

    static Class audioSosClass() {
        if (audioSosClass == null) {
            try {
                // The key is "audiosos": the upper-case "SOS" in the class name is folded like the
                // rest, so "AudioSOS" and "audiosos" both resolve here.
                audioSosClass = Class.forName("org.selralio.azahar.tutor.model.parameter.AudioSOS");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return audioSosClass;
    }

    static Class dayListClass() {
        if (dayListClass == null) {
            try {
                // DayList.getName() returns "DAYLIST", matching the key "daylist" for this class.
                dayListClass = Class.forName("org.selralio.azahar.tutor.model.parameter.DayList");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return dayListClass;
    }

    static Class dayTimeClass() {
        if (dayTimeClass == null) {
            try {
                // DayTime.getName() returns "DAYTIME", which resolves here, although constructing
                // DayTime needs a referent of "hours", "minutes" or "seconds".
                dayTimeClass = Class.forName("org.selralio.azahar.tutor.model.parameter.DayTime");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return dayTimeClass;
    }

    static Class audioAlarmsClass() {
        if (audioAlarmsClass == null) {
            try {
                audioAlarmsClass = Class.forName("org.selralio.azahar.tutor.model.parameter.AudioAlarms");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return audioAlarmsClass;
    }

    static Class audioAlarmsVoiceClass() {
        if (audioAlarmsVoiceClass == null) {
            try {
                audioAlarmsVoiceClass = Class.forName("org.selralio.azahar.tutor.model.parameter.AudioAlarmsVoice");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return audioAlarmsVoiceClass;
    }

    static Class externAppClass() {
        if (externAppClass == null) {
            try {
                // ExternApp.getName() returns "EXTERNAPP", matching the key "externapp". The field
                // is cached on the first call, so later calls return the same Class without
                // another forName.
                externAppClass = Class.forName("org.selralio.azahar.tutor.model.parameter.ExternApp");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return externAppClass;
    }

    static Class audioTictacClass() {
        if (audioTictacClass == null) {
            try {
                audioTictacClass = Class.forName("org.selralio.azahar.tutor.model.parameter.AudioTictac");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return audioTictacClass;
    }

    static Class audioTictacFinishClass() {
        if (audioTictacFinishClass == null) {
            try {
                audioTictacFinishClass = Class.forName("org.selralio.azahar.tutor.model.parameter.AudioTictacFinish");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return audioTictacFinishClass;
    }

    static Class videoClass() {
        if (videoClass == null) {
            try {
                // On success the field is non-null from here on, so the null test above is true at
                // most until the first call that completes.
                videoClass = Class.forName("org.selralio.azahar.tutor.model.parameter.Video");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return videoClass;
    }

}
