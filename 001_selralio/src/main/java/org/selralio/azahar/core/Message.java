/*
 * Holds one message for the manager: sender and destination names, a priority, an integer type
 * code and an arbitrary data payload, all mutable through setters. compareTo looks only at
 * priority, so sorting or queueing by natural order puts lower priority numbers first. The MSG_
 * constants are the type codes, and typeToString maps each back to its name for toString; the
 * PRIO_ constants give priorities one to six.
 */
package org.selralio.azahar.core;

public class Message implements Comparable {

    private String sender;
    private String destination;
    private int priority;
    private int type;
    private Object data;

    /**
     * Type codes; no constant has the value 5, so a type of 5 prints as MSG_UNKNOWN_TYPE.
     */
    public static final int MSG_CREATE_APP = 1;
    public static final int MSG_GET_APPSCREEN = 2;
    public static final int MSG_ICON_PUSHED = 3;
    public static final int MSG_FINISH = 4;
    public static final int MSG_APP_FINISHED = 6;
    public static final int MSG_APP_INITIALIZED = 7;

    public static final int MSG_PAUSE = 8;
    public static final int MSG_RESUME = 9;

    public static final int MSG_NOTIFICATION = 10;
    public static final int MSG_MISSED_NOTIFICATION = 11;
    public static final int MSG_NOTIFICATION_CANCELED = 12;

    public static final int MSG_ELEMENT_SELECTED = 13;

    public static final int MSG_NEXT_STATE = 14;
    public static final int MSG_PREVIOUS_STATE = 15;

    public static final int MSG_OPEN_TUTOR_MODE = 16;

    /**
     * Priority values; compareTo orders a smaller value earlier, so PRIO_01 sorts ahead of
     * PRIO_06.
     */
    public static final int PRIO_01 = 1;
    public static final int PRIO_02 = 2;
    public static final int PRIO_03 = 3;
    public static final int PRIO_04 = 4;
    public static final int PRIO_05 = 5;
    public static final int PRIO_06 = 6;

    /**
     * Create a new message.
     *
     * @param sender      the sender of the message.
     * @param destination the name of the destination.
     * @param priority    the priority of the message.
     * @param type        the type of the message.
     * @param data        the data of the message.
     */
    public Message(String sender, String destination, int priority, int type, Object data) {
        // Each argument is stored as given with no checks, so null names and any int priority or
        // type are accepted.
        this.sender = sender;
        this.destination = destination;
        this.priority = priority;
        this.type = type;
        this.data = data;
    }

    /**
     * Returns the difference of priorities: priority 2 compared with priority 5 gives -3, so the
     * first orders earlier; equal priorities give 0 whatever the type or data. The argument must
     * be a Message, or the cast throws ClassCastException.
     */
    public int compareTo(Object another) {
        Message msg = (Message) another;
        return getPriority() - msg.getPriority();
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Builds (sender,destination,priority,TYPE_NAME,data); null fields print as null, e.g.
     * (null,null,3,MSG_OPEN_TUTOR_MODE,null).
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(50);
        sb.append('(').append(sender).append(',');
        sb.append(destination).append(',');
        sb.append(priority).append(',');
        sb.append(typeToString()).append(',');
        sb.append(data).append(')');

        return sb.toString();
    }

    /**
     * Matches on literal values, so a new type constant also needs a case here; any unmatched code
     * yields MSG_UNKNOWN_TYPE.
     */
    private String typeToString() {
        switch (type) {
            case 1:
                return "MSG_CREATE_APP";
            case 2:
                return "MSG_GET_APPSCREEN";
            case 3:
                return "MSG_ICON_PUSHED";
            case 4:
                return "MSG_FINISH";
            case 6:
                return "MSG_APP_FINISHED";
            case 7:
                return "MSG_APP_INITIALIZED";
            case 8:
                return "MSG_PAUSE";
            case 9:
                return "MSG_RESUME";
            case 10:
                return "MSG_NOTIFICATION";
            case 11:
                return "MSG_MISSED_NOTIFICATION";
            case 12:
                return "MSG_NOTIFICATION_CANCELED";
            case 13:
                return "MSG_ELEMENT_SELECTED";
            case 14:
                return "MSG_NEXT_STATE";
            case 15:
                return "MSG_PREVIOUS_STATE";
            case 16:
                return "MSG_OPEN_TUTOR_MODE";
            default:
                return "MSG_UNKNOWN_TYPE";
        }
    }
}
