/*
 * Wraps one Smack XMPP connection: it creates and connects the connection on demand, runs
 * submitted server tasks one after another on a background handler, and relays connection, packet
 * and roster events to registered observers on each observer's own looper. A process-wide creation
 * listener attaches the event listeners to each new connection. A clean close detaches them and
 * clears the connection field, so the next getConnection builds a fresh instance. The server
 * starts locked, and serverUnlock must succeed before any task can be queued; locking again drops
 * every queued task. Observers that share a looper share one reference-counted CachedHandler.
 */
package com.soldavia.chat.model.remote;

import android.os.Handler;
import android.os.Looper;

import com.soldavia.chat.model.smack.extensions.AvatarExtension;
import com.soldavia.chat.model.smack.extensions.AvatarExtensionProvider;
import com.soldavia.chat.model.smack.extensions.MessageExtension;
import com.soldavia.chat.model.smack.extensions.MessageExtensionProvider;
import com.soldavia.chat.model.smack.extensions.MoodExtension;
import com.soldavia.chat.model.smack.extensions.MoodExtensionProvider;
import com.soldavia.chat.model.smack.packets.GetLastMessageTimestampInChatIQProvider;
import com.soldavia.chat.model.smack.packets.GetMySupservicesIQProvider;
import com.soldavia.chat.model.smack.packets.GetUsersInvitesRequestsCOUNTForSupChatsIQProvider;
import com.soldavia.chat.model.smack.packets.GetUsersInvitesRequestsForSupChatsIQProvider;
import com.soldavia.chat.model.smack.packets.MoodsIQProvider;
import com.soldavia.chat.model.smack.packets.SearchForAttachmentsIQProvider;
import com.soldavia.chat.model.smack.packets.SearchForSupChatsIQProvider;
import com.soldavia.chat.model.smack.packets.ServerTimeIQ;
import com.soldavia.chat.model.smack.packets.ServerTimeIQProvider;
import com.soldavia.chat.model.smack.packets.UploadFileIQProvider;
import com.soldavia.chat.model.smack.packets.VerificationIQ;
import com.synolin.utilities.android.notify.LazyHandlerThread;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;

public abstract class XMPPChatServerBase {

    private static final String TAG = XMPPChatServerBase.class.getSimpleName();

	/**
	 * Values returned by getConnectionState; only CONNECTION_STATE_USABLE is positive, and the
	 * states without a live socket are negative.
	 */
	public static final int CONNECTION_STATE_NOT_CONNECTED = -2;

	public static final int CONNECTION_STATE_RECONNECTING = -1;

	public static final int CONNECTION_STATE_NOT_AUTHENTICATED = 0;

	public static final int CONNECTION_STATE_USABLE = 1;

	/**
	 * Starts true, so submit returns null until serverUnlock succeeds; while it is set, posting
	 * and withdrawing do nothing.
	 */
	private final AtomicBoolean serverLock = new AtomicBoolean(true);

	/**
	 * Every ServerTaskHolder runs on this handler's looper, so tasks run one at a time in posting
	 * order.
	 */
	private final Handler serverThreadHandler;

	/**
	 * Weak keys let an observer that is garbage-collected drop out of the map; the value is the
	 * looper its callbacks are delivered on.
	 */
	private final Map<XMPPChatServerObserver, Looper> observerMap = Collections
			.synchronizedMap(new WeakHashMap<XMPPChatServerObserver, Looper>());

	/**
	 * Holds one handler per looper, shared by every observer on that looper; it is package-visible
	 * so CachedHandler can remove its own entry when its count reaches zero.
	 */
	final Map<Looper, CachedHandler> observerHandlerCache = Collections
			.synchronizedMap(new HashMap<Looper, CachedHandler>());

	/**
	 * Wraps a single observer call so that notifyObservers can deliver any kind of event through
	 * the same path.
	 */
	public interface ObserverNotifier {
		public void notifyObserver(XMPPChatServerObserver observer);
	}

	/**
	 * Volatile so the unlocked reads in getConnection and getConnectionState see a fully published
	 * instance.
	 */
	protected volatile XMPPConnection connection;

	private final ConnectionConfiguration connectionConfiguration;

	/**
	 * Set while Smack's reconnection manager brings a dropped connection back (Smack 3.2.1's
	 * XMPPConnection does not tell this itself).
	 */
	private volatile boolean reconnecting;

	public boolean isReconnecting() {
		return reconnecting;
	}

	private final ConnectionListener connectionListener = new ConnectionListener() {

		@Override
		public void connectionClosed() {

			// A clean close is not followed by reconnection, so the flag is cleared before
			// observers can query the state.
			reconnecting = false;

            // onConnectionClosed clears the field and hands back the old connection, whose
            // listeners are removed here; the next getConnection then creates a new instance.
            tearDownListeners(onConnectionClosed());

			{
				notifyObservers(new ObserverNotifier() {

					@Override
					public void notifyObserver(XMPPChatServerObserver observer) {
						// A null exception tells observers the close was normal.
						observer.connectionClosed(null);
					}
				});
			}
		}

		@Override
		public void connectionClosedOnError(final Exception arg0) {

			// After an error, Smack only retries when the configuration allows reconnection, so
			// the flag follows that setting; the connection field is kept, and getConnection will
			// not call connect while the flag is set.
			reconnecting = connectionConfiguration.isReconnectionAllowed();

			{
				notifyObservers(new ObserverNotifier() {

					@Override
					public void notifyObserver(XMPPChatServerObserver observer) {
						observer.connectionClosed(arg0);
					}
				});
			}
		}

		@Override
		public void reconnectingIn(final int arg0) {

			reconnecting = true;

			{
				notifyObservers(new ObserverNotifier() {

					@Override
					public void notifyObserver(XMPPChatServerObserver observer) {
						observer.reconnection(arg0);
					}
				});
			}
		}

		@Override
		public void reconnectionSuccessful() {

			reconnecting = false;

			{
				notifyObservers(new ObserverNotifier() {

					@Override
					public void notifyObserver(XMPPChatServerObserver observer) {
						// A null argument reports success; reconnectionFailed below passes its
						// exception through the same observer method.
						observer.connectionRestored(null);
					}
				});
			}
		}

		@Override
		public void reconnectionFailed(final Exception arg0) {

			{
				notifyObservers(new ObserverNotifier() {

					@Override
					public void notifyObserver(XMPPChatServerObserver observer) {
						observer.connectionRestored(arg0);
					}
				});
			}
		}
	};

	/**
	 * Registered with a null filter, so it receives every incoming packet.
	 */
	private final PacketListener incomingPacketListener = new PacketListener() {

		@Override
		public void processPacket(final Packet packet) {
			notifyObservers(new ObserverNotifier() {

				@Override
				public void notifyObserver(XMPPChatServerObserver observer) {
					observer.packetIncoming(packet);
				}
			});
		}
	};

	/**
	 * Smack calls interceptors before each packet is sent, so observers see outgoing packets too.
	 */
	private final PacketInterceptor outgoingPacketListener = new PacketInterceptor() {

		@Override
		public void interceptPacket(final Packet packet) {
			notifyObservers(new ObserverNotifier() {

				@Override
				public void notifyObserver(XMPPChatServerObserver observer) {
					observer.packetOutgoing(packet);
				}
			});
		}
	};

	// Change types passed to observers: 1 = added, 2 = updated, 3 = deleted.
	private final RosterListener rosterListener = new RosterListener() {

		@Override
		public void entriesAdded(final Collection<String> entries) {

			notifyObservers(new ObserverNotifier() {

				@Override
				public void notifyObserver(XMPPChatServerObserver observer) {
					observer.rosterEntriesChanged(
							1,
							entries);
				}
			});
		}

		@Override
		public void entriesDeleted(final Collection<String> entries) {

			notifyObservers(new ObserverNotifier() {

				@Override
				public void notifyObserver(XMPPChatServerObserver observer) {
					observer.rosterEntriesChanged(
							3,
							entries);
				}
			});
		}

		@Override
		public void entriesUpdated(final Collection<String> entries) {

			notifyObservers(new ObserverNotifier() {

				@Override
				public void notifyObserver(XMPPChatServerObserver observer) {
					observer.rosterEntriesChanged(
							2,
							entries);
				}
			});
        }

        @Override
        public void presenceChanged(final Presence presence) {
            // Presence changes go to a separate observer method, not rosterEntriesChanged.
            notifyObservers(new ObserverNotifier() {
                @Override
                public void notifyObserver(XMPPChatServerObserver observer) {
                    observer.rosterPresenceChanged(presence);
                }
            });
        }
    };

    protected XMPPChatServerBase(ConnectionConfiguration connectionConfiguration, int priority) {

        // The priority is passed on to the background thread that runs server tasks.
        this.serverThreadHandler = new LazyHandlerThread(TAG, priority).getHandler();

		this.connectionConfiguration = connectionConfiguration;

		// Login then neither announces availability nor fetches the roster; both have to be
		// requested explicitly.
		connectionConfiguration.setSendPresence(false);
		connectionConfiguration.setRosterLoadedAtLogin(false);

        // ProviderManager is process-wide, and each registration maps an element name and
        // namespace to a parser, so registering the same pair again replaces the earlier parser.
        ProviderManager providerManager = ProviderManager.getInstance();

        // All three extensions use the element name "x" and are told apart only by namespace.
        providerManager.addExtensionProvider("x",
                MoodExtension.MOOD_EXTENSION_NAMESPACE,
                new MoodExtensionProvider());

        providerManager.addExtensionProvider("x",
                MessageExtension.MESSAGE_EXTENSION_NAMESPACE,
                new MessageExtensionProvider());

        providerManager.addExtensionProvider("x",
                AvatarExtension.AVATAR_EXTENSION_NAMESPACE,
                new AvatarExtensionProvider());

        // The mood namespace is registered twice: for the "x" extension above and for "query" IQ
        // replies here.
        providerManager.addIQProvider("query",
                MoodExtension.MOOD_EXTENSION_NAMESPACE,
                new MoodsIQProvider());

        providerManager.addIQProvider("query",
                ServerTimeIQ.NAMESPACE,
                new ServerTimeIQProvider());

        // This expands to "com.soldavia.file.prepare"; the four prepare namespaces share one
        // provider.
        providerManager.addIQProvider("query",
                String.format("com.soldavia.%s", "file.prepare"),
                new UploadFileIQProvider()
        );
        providerManager.addIQProvider("query",
                String.format("com.soldavia.%s", "avatar.prepare"),
                new UploadFileIQProvider()
        );
        providerManager.addIQProvider("query",
                String.format("com.soldavia.%s", "mood.prepare"),
                new UploadFileIQProvider()
        );

        providerManager.addIQProvider("query",
                String.format("com.soldavia.%s", "public-file.re-prepare"),
                new UploadFileIQProvider()
        );

        providerManager.addIQProvider("query",
                "jabber:iq:suproster",
                new GetMySupservicesIQProvider()
        );
        providerManager.addIQProvider("query",
                "com.soldavia.chat.last-date",
                new GetLastMessageTimestampInChatIQProvider()
        );

        providerManager.addIQProvider("query",
                "jabber:iq:search:file",
                new SearchForAttachmentsIQProvider()
        );

        providerManager.addIQProvider("query",
                "jabber:iq:search:suproom",
                new SearchForSupChatsIQProvider()
        );

        providerManager.addIQProvider("query",
                "com.soldavia.suproom.list_invites",
                new GetUsersInvitesRequestsForSupChatsIQProvider()
        );

        providerManager.addIQProvider("query",
                "com.soldavia.suproom.list_invites_count",
                new GetUsersInvitesRequestsCOUNTForSupChatsIQProvider()
        );

        providerManager.addIQProvider("query",
                VerificationIQ.NAMESPACE,
                new VerificationIQ.Provider()
        );

        // Registered globally, so it fires for connections created anywhere in the process, not
        // only for the one this object owns.
        Connection.addConnectionCreationListener(new ConnectionCreationListener() {
			@Override
			public void connectionCreated(Connection connection) {
				// Listeners are attached before observers hear connectionOpened with a null
				// exception, so they are in place when that notice arrives.
				setUpListeners(connection);
				onConnectionOpened(connection, null);
			}
		});
	}

	protected XMPPChatServerBase(ConnectionConfiguration connectionConfiguration) {
		// Uses priority 10 for the background thread.
		this(connectionConfiguration, 10);
	}

	public boolean isServerLocked() {
		return serverLock.get();
	}

	public boolean serverLock() {
		
		// Only the unlocked-to-locked change clears the queue; if the server is already locked
		// this returns false and leaves the queue as it is.
		if (serverLock.compareAndSet(false, true)) {
			serverThreadHandler.removeCallbacksAndMessages(null);
			return true;
		}

		return false;
	}

	public boolean serverUnlock() {
		// Returns true only when the server was locked.
		return serverLock.compareAndSet(true, false);
	}

	protected boolean postToServerThread(Runnable task) {
		// Short-circuits: when locked, the handler is not touched and false is returned; otherwise
		// the result is whether Handler.post accepted the task.
		return !isServerLocked() && serverThreadHandler.post(task);
	}

	private void removeFromServerThread(ServerTaskToken token) {
		// While locked there is nothing to withdraw, because locking already emptied the queue.
		if (isServerLocked()) {
			return;
		} else if (token != null) {
			// The only token type submit hands out is ServerTaskHolder, which is also the posted
			// Runnable, so the cast finds the exact queued callback.
			serverThreadHandler.removeCallbacks((ServerTaskHolder) token);
		} else {
			serverThreadHandler.removeCallbacksAndMessages(null);
		}
	}

	protected void notifyObservers(final ObserverNotifier notifier) {

		// Holding the map's lock for the whole loop keeps observerAdd and observerRemove out. The
		// loop walks a copy so it can remove entries from the map while iterating.
		synchronized (observerMap) {

			if (!observerMap.isEmpty()) {

				List<Map.Entry<XMPPChatServerObserver, Looper>> entryList = new ArrayList<Map.Entry<XMPPChatServerObserver, Looper>>(
						observerMap.entrySet());

				for (Map.Entry<XMPPChatServerObserver, Looper> entry : entryList) {

					final XMPPChatServerObserver observer = entry.getKey();

					// A weak key can be cleared after the entries are copied, so a null key is
					// skipped.
					if (observer == null) {
						continue;
					}

					CachedHandler mHandler = observerHandlerCache.get(entry.getValue());

					// The callback runs later on the observer's looper, not on the thread that
					// raised the event, and posts to one looper keep their order.
					if (!mHandler.post(new Runnable() {

						@Override
						public void run() {
							notifier.notifyObserver(observer);
						}
					})) {

						// A failed post means that looper can no longer take messages, so the
						// observer is dropped and its handler's count is lowered.
						observerMap.remove(entry.getKey());
						mHandler.observerCountDecrement();
					}
				}
			}
		}
	}

	protected static Looper obtainCallbackLooper() {
		Looper looper = Looper.myLooper();
		// A thread without a looper, such as a plain worker thread, gets its callbacks on the main
		// thread.
		return looper == null ? Looper.getMainLooper() : looper;
	}

	/**
	 * Binds the observer to the calling thread's looper and throws an Error when it is already
	 * registered; otherwise it returns true.
	 */
	public boolean observerAdd(XMPPChatServerObserver observer) {

		synchronized (observerMap) {

			if (observerMap.containsKey(observer)) {
				throw new Error("Observer is already added.");
			}

			Looper looper = obtainCallbackLooper();

			observerMap.put(observer, looper);

			CachedHandler handler = observerHandlerCache.get(looper);

			if (handler == null) {
				observerHandlerCache.put(looper, handler = new CachedHandler(looper));
			}

			handler.observerCountIncrement();
		}

		return true;
	}

	public void observerRemove(XMPPChatServerObserver observer) {

		synchronized (observerMap) {

			Looper looper = observerMap.remove(observer);

			if (looper == null) {
				throw new Error("Observer wasn't registered yet!");
			}

			// May remove the looper's handler from the cache when this was its last observer.
			observerHandlerCache.get(looper).observerCountDecrement();
		}
	}

	protected void setUpListeners(Connection connection) {

		connection.addConnectionListener(connectionListener);
		// A null filter means every packet is passed through.
		connection.addPacketListener(incomingPacketListener, null);
		connection.addPacketInterceptor(outgoingPacketListener, null);

		Roster roster = connection.getRoster();

		roster.addRosterListener(rosterListener);
	}

	protected void tearDownListeners(Connection connection) {

		connection.removeConnectionListener(connectionListener);
		connection.removePacketListener(incomingPacketListener);
		connection.removePacketInterceptor(outgoingPacketListener);

		Roster roster = connection.getRoster();

		roster.removeRosterListener(rosterListener);
	}

	public int getConnectionState() {

		// Reads the volatile field once, so every check below sees the same instance. For example,
		// a dropped socket while Smack retries gives RECONNECTING (-1), and after a clean close
		// the field is null, which gives NOT_CONNECTED (-2).
		XMPPConnection connection = this.connection;

		if (connection == null) {
			return CONNECTION_STATE_NOT_CONNECTED;
		}

		if (connection.isConnected() && connection.isAuthenticated()) {
			return CONNECTION_STATE_USABLE;
		}
		if (connection.isConnected()) {
			return CONNECTION_STATE_NOT_AUTHENTICATED;
		}
		if (isReconnecting()) {
			return CONNECTION_STATE_RECONNECTING;
		}

		return CONNECTION_STATE_NOT_CONNECTED;
	}

	protected XMPPConnection createConnectionInstance(
			ConnectionConfiguration connectionConfiguration) {
		// Subclasses can override this to supply a different connection instance; getConnection
		// calls it only when the field is null.
		return new XMPPConnection(connectionConfiguration);
	}

	protected void onConnectionOpened(final Connection connection, final Exception e) {
		notifyObservers(new ObserverNotifier() {

			@Override
			public void notifyObserver(XMPPChatServerObserver observer) {
				observer.connectionOpened(connection, e);
			}

		});
	}

	/**
	 * Detaches the current connection and returns it, or null if none was set.
	 */
	final XMPPConnection onConnectionClosed() {
		XMPPConnection connection = this.connection;
		this.connection = null;
		return connection;
	}

	public XMPPConnection getConnection() {

		XMPPConnection connection;

		// Double-checked locking: only the first caller after the field is cleared creates an
		// instance, and later callers skip the lock.
		if ((connection = this.connection) == null) {
			synchronized (this) {
				if ((connection = this.connection) == null) {
                    connection = createConnectionInstance(connectionConfiguration);

                    this.connection = connection;
                }
            }
        }

        // Skips connect while Smack's own reconnection is running. A failed connect is reported to
        // observers as connectionOpened with the exception, and the unconnected instance is still
        // returned.
        if (!connection.isConnected() && !isReconnecting()) {
            try {
                connection.connect();
            } catch (XMPPException e) {
                onConnectionOpened(connection, e);
            }
        }

        return connection;
    }

    /**
     * Returns null when the server is locked or the post is refused; otherwise it returns the
     * token used to withdraw the task.
     */
    public ServerTaskToken submit(ServerTask task) {

        ServerTaskHolder result = new ServerTaskHolder(task);

        return !postToServerThread(result) ? null : result;
    }

    public void withdraw(ServerTaskToken token) {

        if (token == null) {
            return;
        }

        removeFromServerThread(token);
    }

    public void withdrawAll() {
        removeFromServerThread(null);
    }

    /**
     * A unit of work run on the server thread: perform gets a connected connection, and
     * onNotConnected, a no-op unless overridden, gets the connection otherwise.
     */
    public static abstract class ServerTask {
        private final String taskID;

        public ServerTask(String taskID) {
            this.taskID = taskID;
        }

        public String getTaskID() {
            return this.taskID;
        }

        public abstract void perform(XMPPConnection connection)
                throws XMPPChatServer.FormNotValidException, XMPPException;

        public void onNotConnected(XMPPConnection connection) throws XMPPException {
        }
    }

    /**
     * The constructor is package-private, so only classes in this package can create tokens.
     */
    public static abstract class ServerTaskToken {
        ServerTaskToken() {
        }

        @Override
        public String toString() {
            return getTaskDescription();
        }

        protected abstract String getTaskDescription();
    }

    /**
     * An inner class so run can reach getConnection and notifyObservers of the owning server.
     */
    class ServerTaskHolder extends ServerTaskToken implements Runnable {

        final ServerTask task;

        ServerTaskHolder(ServerTask task) {
            this.task = task;
        }

        @Override
        public void run() {

            // This may try to connect; if that fails, isConnected is false and the task's
            // onNotConnected runs instead.
            final XMPPConnection connection = getConnection();

            try {

                if (connection.isConnected()) {
                    task.perform(connection);
                } else {
                    task.onNotConnected(connection);
                }
            } catch (final Exception e) {
                notifyObservers(new ObserverNotifier() {

                    @Override
                    public void notifyObserver(XMPPChatServerObserver observer) {
                        observer.onServerError(task.getTaskID(), e);
                    }
                });
            }
        }

        @Override
        protected String getTaskDescription() {
            // Produces text such as "{ class: SendTask; hash: 0x1a2b }" inside the sentence, using
            // the task's class name and hash code in hex.
            return String.format(
                    "The token for server task: { class: %s; hash: 0x%x }",
                    task.getClass().getSimpleName(),
                    task.hashCode()
            );
        }
    }

    /**
     * Counts the observers that share this looper. In the shown code, every change to the count is
     * made under the observerMap lock.
     */
    final class CachedHandler extends Handler {

        private int observerCount = 0;

        CachedHandler(Looper mLooper) {
            super(mLooper);
        }

        public int observerCountIncrement() {
            return ++observerCount;
        }

        public int observerCountDecrement() {
            // Underflow is treated as a fatal Error rather than letting the count go below zero.
            if (observerCount <= 0) {
                throw new Error("This is yet an unreferenced handler!");
            }
            try {
                return --observerCount;
            } finally {
                if (observerCount == 0) {
                    observerHandlerCache.remove(getLooper());
                }
            }
        }

    }
}
