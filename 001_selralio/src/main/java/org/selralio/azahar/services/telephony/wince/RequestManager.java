/*
 * Pairs asynchronous replies with their request ids so that a thread can block until the reply for
 * an id arrives. waitReply and notifyReply both look the id up in a shared map and create the
 * entry if it is missing, so either may run first. A reply that comes early is stored, and the
 * later waiter returns at once.
 */
package org.selralio.azahar.services.telephony.wince;

import java.util.HashMap;
import java.util.Map;

import org.selralio.azahar.services.log.Log;

public class RequestManager {

    private Map requestMap = new HashMap();

    private Log log;

    /**
     * Identified only by its id, which is both its hash code and its equality key. The reply
     * counts only once setReply has marked it valid.
     */
    public static class Request {
        private final int id;
        private boolean replyIsValid;
        private int reply;

        public Request(int id) {
            this.id = id;
            this.replyIsValid = false;
        }

        public int getID() {
            return this.id;
        }

        public int getReply() {
            return this.reply;
        }

        protected void setReply(int reply) {
            this.reply = reply;
            this.replyIsValid = true;
        }

        public boolean isReplyValid() {
            return this.replyIsValid;
        }

        /**
         * @see java.lang.Object#hashCode()
         */
        public int hashCode() {
            return this.id;
        }

        /**
         * @see java.lang.Object#equals(java.lang.Object)
         */
        public boolean equals(Object o) {
            if (o instanceof Request) {
                Request r = (Request) o;
                if (r.id == this.id)
                    return true;
                else
                    return false;
            } else {
                return false;
            }
        }
    }

    public RequestManager(Log log) {
        this.log = log;
    }

    /**
     * If an entry for the id still exists, its waiter is first released with reply -1, and then a
     * fresh request replaces it in the map.
     */
    public Request createRequest(int id) {
        Request req = null;
        synchronized (this.requestMap) {
            Integer Id = new Integer(id);
            req = (Request) this.requestMap.get(Id);
            if (req != null) {
                log.logDebug("error: request without reply!!! id="
                        + Integer.toHexString(id));
                notifyReply(req, -1);
            }
            req = new Request(id);
            this.requestMap.put(Id, req);
        }
        return req;
    }

    private Request getRequest(int id) {
        Request req = null;
        synchronized (this.requestMap) {
            req = (Request) this.requestMap.get(new Integer(id));
            // createRequest takes the map lock again, which the reentrant monitor allows.
            if (req == null) {
                req = createRequest(id);
            }
        }
        return req;
    }

    public void notifyReply(int requestId, int reply) {
        Request req = getRequest(requestId);
        notifyReply(req, reply);
    }

    private void notifyReply(Request request, int reply) {
        synchronized (request) {
            request.setReply(reply);
            request.notifyAll();
        }
    }

    /**
     * Example: waitReply(5) with no entry creates one and waits; notifyReply(5, 7) sets 7 and
     * wakes it; the entry is then removed and 7 is returned. An interrupted wait returns -1.
     */
    public int waitReply(int requestId) {
        int reply = -1;
        try {
            Request request = getRequest(requestId);

            synchronized (request) {
                while (!request.isReplyValid()) {
                    request.wait();
                }
            }
            synchronized (this.requestMap) {
                // Only drop the entry if it still belongs to this request
                Integer Id = new Integer(requestId);
                if (this.requestMap.get(Id) == request) {
                    this.requestMap.remove(Id);
                }
            }
            reply = request.getReply();
        } catch (InterruptedException e) {
        }
        return reply;
    }
}
