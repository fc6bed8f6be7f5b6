/*
 * Keeps one process-wide connection to a FreeSWITCH event socket and offers conference queries,
 * chat sending and event fan-out on top of it. startEslInboudClient stores a Context and starts a
 * background thread. That thread reads the server address from shared preferences and retries
 * until it connects. It then registers a listener and subscribes to conference and registration
 * custom events. Each incoming event is handed to every listener added through addEventListener,
 * on one single-thread executor; the conference, chat and filter methods share the same client
 * field and return null or false while it is null.
 */
package hisense.phone.esl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import hisense.phone.freeswitch.esl.client.IEslDisconListener;
import hisense.phone.freeswitch.esl.client.IEslEventListener;
import hisense.phone.freeswitch.esl.client.inbound.Client;
import hisense.phone.freeswitch.esl.client.inbound.InboundConnectionFailure;
import hisense.phone.freeswitch.esl.client.transport.event.EslEvent;
import hisense.phone.freeswitch.esl.client.transport.message.EslMessage;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class EslEventManager {

  /**
   * Created by the inbound thread and used by every command method; stopEslInboudClient sets it to
   * null, after which those methods return null or false.
   */
  private Client inboudClient;
  /**
   * Cleared by stopEslInboudClient, so the next instance() call builds a fresh manager instead of
   * handing back the stopped one.
   */
  private static EslEventManager instance;
  /**
   * Adapter attached to the client after connecting; kept so stopEslInboudClient can detach it
   * again.
   */
  private IEslEventListener eventListener;
  private EslInboundThread eslInboundThread;
  private Context context;
  private IEslDisconListener disconListener;
  /**
   * Set true only after connect returns without an exception; the inbound thread's retry loop ends
   * once this and the singleton are both set.
   */
  private boolean isConnected = false;
  /**
   * One worker thread, so listener callbacks run one at a time in the order events arrive, off the
   * client's own thread.
   */
  private final Executor eventListenerExecutor =  Executors.newSingleThreadExecutor(
        new ThreadFactory() {
            AtomicInteger threadNumber = new AtomicInteger(1);
            @Override
            public Thread newThread(Runnable r) {
                // Worker threads are named EslEventManager-1, EslEventManager-2 and so on.
                return new Thread(r, "EslEventManager-" + threadNumber.getAndIncrement());
            }
        });

  /**
   * Copy-on-write so eventReceived can iterate while listeners are added or removed from other
   * threads.
   */
  private final List<IEslEventListener> eventListeners = new CopyOnWriteArrayList<IEslEventListener>();

   private class EslInboundThread extends Thread {
        private Context context;
        /**
         * Creates the client on the caller's thread, so it exists before run starts; an existing
         * client is reused.
         */
        public EslInboundThread(Context context) {
            this.context = context;
            if (inboudClient == null) {
                inboudClient = new Client();
            }
        }

        /**
         * Polls the preferences for an address, then tries to connect until it succeeds or the
         * thread is interrupted, and only then wires up events.
         */
        public void run() {
            isConnected = false;
            final SharedPreferences mSharedPreferences = context
                    .getSharedPreferences("localConfig", Context.MODE_PRIVATE);
            // Read again on every pass, so an address saved after start is picked up without a
            // restart.
            String server = mSharedPreferences.getString("server_address", null);
            Log.i("appdemo", "EslEventManager server start");
            while(!isReady()) {
                 Log.i("appdemo", "EslEventManager server:" +server);

                 server = mSharedPreferences.getString("server_address", null);
                 // With no address yet, wait 2 s and check again without trying to connect.
                 if(TextUtils.isEmpty(server)) {
                    try {
                     Thread.sleep(2000);
                    } catch  (InterruptedException e ){
                        // On interruption, shut the whole manager down and leave the loop; because
                        // stopEslInboudClient clears the client, the listener setup after the loop
                        // is skipped.
                        Log.i("appdemo", "EslInboundThread waiting thread sleep() has been interrupted 2000");
                        /* 加上调用需要处理异常 interrupted() */
                        Thread.interrupted();
                        stopEslInboudClient();
                        break;
                    }
                    continue;
                 }
                 try {
                     // A 3 s pause comes before every connect attempt, both the first and each
                     // retry after a failure.
                     Thread.sleep(3000);
                    } catch  (InterruptedException e ){
                        Log.i("appdemo", "EslInboundThread waiting thread sleep() has been interrupted 5000");
                        /* 加上调用需要处理异常 interrupted() */
                        Thread.interrupted();
                        stopEslInboudClient();
                        break;
                    }
                 Log.i("appdemo", "EslEventManager connect server:" +server);
                  try {
                        // Connects to the saved address on a fixed port with fixed credentials and
                        // a timeout argument of 30.
                        inboudClient.connect(server, 8290, "CHANGE_ME", 30);
                         Log.i("appdemo", "EslEventManager connect is called");
                    } catch (InboundConnectionFailure inboundConnectionFailure) {
                        //连接异常
                        inboundConnectionFailure.printStackTrace();
                        // A failed or refused connection retries on the next pass, whereas a
                        // NullPointerException stops the manager.
                        isConnected = false;
                        continue;
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        isConnected = false;
                        continue;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                         stopEslInboudClient();
                         break;
                    }
                 Log.i("appdemo", "EslEventManager connect run finshed");
                 isConnected = true;
            }
             // Copied to a local because stopEslInboudClient can null the field from another
             // thread.
             final Client client = inboudClient;
             if (client != null) {
                   Log.i("appdemo", "EslEventManager isReadAddress:"+isConnected);
                   eventListener = new IEslEventListener() {

                            @Override
                            public void backgroundJobResultReceived(EslEvent event) {
                            //用于处理后台任务的响应事件。
                              Log.i("appdemo", "backgroundJobResultReceived:" +event.toString());
                            }

                            @Override
                            public void eventReceived(final EslEvent event) {
                               // Each listener gets its own task, so one listener that throws is
                               // logged and does not keep the others from being called.
                               for (final IEslEventListener listener : eventListeners) {
                                    eventListenerExecutor.execute(new Runnable() {
                                            public void run() {
                                                try {
                                                    listener.eventReceived(event);
                                                } catch (Throwable t) {
                                                    Log.i("appdemo", "Error caught notifying:"+t);
                                                }
                                            }
                                        });
                                   }
                        }
                    };
                    client.addEventListener(eventListener);
                   try {
                        // Exceptions here are only logged. If they happen, the connection stays up
                        // without these subscriptions.
                        client.setEventSubscriptions("plain", "CUSTOM " + EventHeadKey.EVENT_SUBCLASS_CONFERENCE);
                        client.setEventSubscriptions("plain", "CUSTOM " + EventHeadKey.EVENT_SUBCLASS_ONLINE
                                        + " " + EventHeadKey.EVENT_SUBCLASS_OFFLINE
                                        + " " + EventHeadKey.EVENT_SUBCLASS_SIGNOUT
                                        + " " + EventHeadKey.EVENT_SUBCLASS_REGISTER);
                       } catch (IllegalStateException e) {
                        e.printStackTrace();
                       } catch (RuntimeException e) {
                        e.printStackTrace();
                     }
                }
                 return;
         }
    }

  /**
   * Needs both the singleton and a successful connect; once stopEslInboudClient clears instance
   * this stays false.
   */
  private boolean isReady() {
        return instance != null && isConnected ;
    }

    public static final boolean isInstanciated() {
        return (instance != null);
    }

    /**
     * Synchronized lazy creation; the new manager does not connect until startEslInboudClient is
     * given a Context.
     */
    public static final synchronized EslEventManager instance() {
         if (instance == null) {
              instance = new EslEventManager();
         }
         return instance;
    }

    public boolean canSend() {
        if (inboudClient == null) {
            Log.i("appdeno", "EslEventManager canSend false because inboudClient==null");
            return false;
        }
        Log.i("appdeno", "EslEventManager canSend false ");
        return inboudClient.canSend();
    }

     /**
      * The context field is still null during construction, so this branch does not start the
      * thread; startEslInboudClient does.
      */
     public EslEventManager() {
            if (context != null && eslInboundThread == null) {
                    eslInboundThread = new EslInboundThread(context);
                    eslInboundThread.start();
                    Log.i("appdemo", "EslEventManager startEslInboudClient");
          }
    }

    /**
     * Starts at most one inbound thread; a second call while one exists only replaces the stored
     * Context.
     */
    public void  startEslInboudClient(Context context) {
        this.context = context;
        if(eslInboundThread == null) {
            eslInboundThread = new EslInboundThread(context);
            eslInboundThread.start();
            Log.i("appdemo", "EslEventManager startEslInboudClient");
        }
    }

    /**
     * Detaches the listener, cancels subscriptions and closes the client. The finally block then
     * stops the thread and executor even if the client threw IllegalStateException.
     */
    public void stopEslInboudClient() {
        try {
            if (inboudClient != null) {
                if(eventListener != null) {
                    inboudClient.removeEventListener(eventListener);
                }
                inboudClient.cancelEventSubscriptions();
                inboudClient.close();
                inboudClient = null;
            }
        } catch(IllegalStateException e) {
              // do nothing
        } finally {
            inboudClient = null;
            closeInboundThread();
            ((ExecutorService) eventListenerExecutor).shutdown();
            // Clears the singleton so isReady turns false and a later instance() starts over.
            instance = null;
             Log.i("appdemo", "EslEventManager stopEslInboudClient");
        }
    }

    /**
     * Interrupts the inbound thread to break its sleeps, then waits for it to finish.
     */
    private void closeInboundThread() {
          isConnected = false;
        EslInboundThread inboundThread = eslInboundThread;
        if (inboundThread != null) {
            inboundThread.interrupt();
            try {
                // the inbound thread itself may get here when its sleep is interrupted
                if (inboundThread != Thread.currentThread()) {
                    inboundThread.join();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                eslInboundThread = null;
            }
        }
    }

    /**
     * Forwards to the client; true only means the filter was passed on, not that the server
     * accepted it.
     */
    public boolean addEventFilter(String eventHeader, String valueToFilter) {
        if(inboudClient != null) {
            inboudClient.addEventFilter(eventHeader, valueToFilter);
            return true;
        } else {
            return false;
        }
    }

    public boolean deleteEventFilter(String EventHead, String valueToFilter) {
        if(inboudClient != null) {
            inboudClient.deleteEventFilter(EventHead, valueToFilter);
            return true;
        } else {
            return false;
        }
    }

    public boolean cancelEventSubscriptions() {
        if(inboudClient != null) {
            inboudClient.cancelEventSubscriptions();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Replaces CR and LF with spaces so a caller's value cannot split the API command text across
     * lines; null stays null, and the later concatenation turns it into the text null.
     */
    private static String singleLine(String value) {
        return value == null ? null : value.replace('\r', ' ').replace('\n', ' ');
    }

    /**
     * Sends a synchronous conference list and collects field 4 of each semicolon-separated reply
     * line, skipping lines with five or fewer fields; for a;b;c;d;1001;f the set gets 1001.
     * Returns null when not connected, when the reply has no body, or on IllegalStateException.
     */
    public HashSet<String> getConferenceOnlineMembers(String eventName) {
        Log.i("appdemo", "EslEventManager getConferenceOnlineMembers ");
        HashSet<String> onlineSet ;
        try {
            if(inboudClient != null && eventName != null) {
                 EslMessage eslMessage = inboudClient.sendSyncApiCommand("conference ", singleLine(eventName)+" list");
                 String[] fields;
                 if (eslMessage != null && eslMessage.getBodyLines() != null) {
                    onlineSet = new HashSet<>();
                    for(String bodyLine : eslMessage.getBodyLines()) {
                        Log.i("appdemo", "EslEventManager bodyLine:" +bodyLine);
                       if (bodyLine != null) {
                            fields = bodyLine.split(";");
                            if(fields.length > 4) {
                                onlineSet.add(fields[4]);
                            }
                        }
                    }
                   return onlineSet;
                 }
            }
        } catch(IllegalStateException e) {
        }
        return null;
    }

    /**
     * Same list command, keyed by field 4 with the value field 0, a semicolon, then field 5, and
     * each line needs at least six fields. For a;b;c;d;1001;f the map gets 1001 -> a;f, and a
     * later line with the same field 4 overwrites that entry.
     */
    public ConcurrentHashMap<String, String> getConfOnlineMemStatus(String eventName) {
            Log.i("appdemo", "EslEventManager getConfOnlineMemStatus ");
            ConcurrentHashMap<String, String> statusMap;
            try {
                 if(inboudClient != null && eventName != null) {
                     EslMessage eslMessage = inboudClient.sendSyncApiCommand("conference ", singleLine(eventName)+" list");
                     String[] fields;
                     if (eslMessage != null && eslMessage.getBodyLines() != null) {
                       statusMap = new ConcurrentHashMap<>();
                       for(String bodyLine : eslMessage.getBodyLines()) {
                             if (bodyLine != null) {
                                 fields = bodyLine.split(";");
                                 if(fields.length > 5) {
                                     statusMap.put(fields[4], fields[0]+";"+fields[5]);
                                 }
                        }
                    }
                     return statusMap;
                 }
           }
               } catch(IllegalStateException e) {
            }
          return null;
    }
    /**
     * Returns field 0 (member id) of the first line whose field 4 (caller number) equals userNum,
     * or null. A null userNum never matches.
     */
    public String isInConference(String eventName, String userNum) {
        try {
            if(inboudClient != null && eventName != null) {
                EslMessage eslMessage = inboudClient.sendSyncApiCommand("conference ", singleLine(eventName)+" list");
                String[] fields;
                if (eslMessage != null && eslMessage.getBodyLines() != null) {
                    for(String bodyLine : eslMessage.getBodyLines()) {
                      if (bodyLine != null) {
                          fields = bodyLine.split(";");
                             if(fields.length > 4 && fields[4].equals(userNum)) {
                                 Log.i("appdemo", "EslEventManager isInConference MemberID" +fields[0]);
                                 return fields[0];
                            }
                      }
                  }
             }
          }
       } catch(IllegalStateException e) {
        }
        return null;
    }

       /**
        * Sends a SIP chat through a synchronous API call; it counts as sent if any reply line
        * starts with Sent.
        */
       public boolean sendMessage(String from ,String to ,String message) {
            boolean isSented = false;
            try {
                 if(inboudClient != null && message != null) {
                       // Pipe-separated fields: protocol, from, to, text, content type.
                       String chatArgs = "sip|"+singleLine(from)+"|"+singleLine(to)+"|"+singleLine(message)+"|text/plain";
                       EslMessage eslMessage = inboudClient.sendSyncApiCommand("chat ",chatArgs);
                       Log.i("appdemo", "EslEventManager sendMessage:"+chatArgs);
                       if (eslMessage != null && eslMessage.getBodyLines() != null) {
                           for(String bodyLine : eslMessage.getBodyLines()) {
                            if (bodyLine != null) {
                                Log.i("appdemo", "EslEventManager sendMessage result:"+bodyLine);
                                if(bodyLine.startsWith("Sent")) {
                                    isSented = true;
                            }
                      }
                  }
             }
           }
              } catch(IllegalStateException e) {
            }
         return isSented;
    }

    /**
     * Returns true as soon as the asynchronous command is issued; its return value is only logged,
     * so delivery is not checked.
     */
    public boolean sendAsyncMessage(String from ,String to ,String message) {
        boolean isSented = false;
        try {
            if(inboudClient != null && message != null) {
                String chatArgs = "sip|"+singleLine(from)+"|"+singleLine(to)+"|"+singleLine(message)+"|text/plain";
                String reslut = inboudClient.sendAsyncApiCommand("chat ",chatArgs);
                Log.i("appdemo", "EslEventManager sendAsyncMessage:"+chatArgs);
                Log.i("appdemo", "EslEventManager sendAsyncMessage reslut:"+reslut);
                isSented = true;
            }
            } catch(IllegalStateException e) {
            }
            return isSented;
     }

    /**
     * Sends conference kick when isKick is true, otherwise conference hup, for the given member.
     * The reply is ignored, so true only means the command went out without IllegalStateException.
     */
    public boolean kickOrHubConMember(String eventName, String uuid, boolean isKick) {
       Log.i("appdemo", "EslEventManager kickOrHubConMember ");
       boolean result = false;
       try {
            if(inboudClient != null && eventName != null) {
                if(isKick) {
                    inboudClient.sendSyncApiCommand("conference ", singleLine(eventName)+" kick "+singleLine(uuid));
               } else {
                    inboudClient.sendSyncApiCommand("conference ", singleLine(eventName)+" hup "+singleLine(uuid));
               }
                 result = true;
          }
        } catch(IllegalStateException e) {
            // do nothing
        }
        return result;
    }

    /**
     * Duplicates are not checked, so a listener added twice is notified twice per event.
     */
    public void addEventListener(IEslEventListener listener) {
        if(listener != null) {
            if(eventListeners != null) {
               eventListeners.add(listener);
            }
        }
    }

    /**
     * Removes a single occurrence of the listener.
     */
    public void removeEventListener(IEslEventListener listener) {
        if(listener != null) {
            if(eventListeners != null && eventListeners.contains(listener)) {
               eventListeners.remove(listener);
            }
        }
    }

    /**
     * Requires a client, which exists once startEslInboudClient has created the thread. The
     * wrapper reads the field at call time, so a later call redirects notifications to the new
     * listener.
     */
    public void setEslDisconnectedListener(IEslDisconListener listener) {
        disconListener = listener;
        inboudClient.setEslDisconnectedListener(new IEslDisconListener() {
              public void eslDisConnected() {
                   disconListener.eslDisConnected();
              }
        });
    }

}
