/*
 * Fetches course and assignment analytics over HTTP, hands the parsed result to a typed callback,
 * then subscribes over a socket so that later pushes reach the same parser. Each public
 * subscribeTo... method builds a path and a parser (an EECJSONHandler) and passes both to
 * fetchAndSubscribe. fetchAndSubscribe runs the parser on the HTTP reply; subscribe then reads the
 * eec-tenant and eec-messageid response headers, emits a subscribe message and listens on the
 * event named by the message id. A separate notification flow subscribes for the stored person,
 * swaps its listener whenever a subscribed reply names a new event, re-emits on reconnect, and
 * refreshes tokens first on 401 or 403 errors.
 */
package com.qualcomm.qlearn.helper;

import android.os.Handler;
import android.os.Looper;

import com.github.nkzawa.emitter.Emitter;
import com.google.gson.annotations.SerializedName;
import com.qualcomm.qlearn.objectmodel.EECDetail;
import com.qualcomm.qlearn.objectmodel.EECReadState;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EECUtility {
	private static String TAG = EECUtility.class.getName();
	/**
	 * Used both as the socket event name for subscribe requests and as the query parameter name in
	 * the fetch URL.
	 */
	private static final String SUBSCRIBE = "subscribe";
	/**
	 * Socket event whose payload names the event that notification pushes will arrive on.
	 */
	private static final String SUBSCRIBED = "subscribed";
	/**
	 * Socket event carrying error messages, which the notification flow checks for 401 and 403
	 * status values.
	 */
	private static final String ERRORS = "errors";

	private SocketIOFacade client = SocketIOFacade.getInstance();
	private EPNetworkUtility networkUtility = new EPNetworkUtility();

	/**
	 * Receives a JSONObject or a JSONArray: the HTTP reply, with any one-element array already
	 * unwrapped, or the raw first argument of a socket push. Each parser must therefore accept
	 * both shapes.
	 */
	public interface EECJSONHandler {
		public void execute(Object obj);
	}

	/**
	 * Maps each element to an EECDetail whose number comes from "total". A JSONException stops the
	 * loop, but the handler still receives the entries parsed before it.
	 */
	public void subscribeToAssignmentTimeSpentDetail(int courseId,
			int assignmentId, final DetailHandler handler) {
		fetchAndSubscribe(courseId, "/courses/" + courseId + "/assignments/"
				+ assignmentId + "/timespent/detail", new EECJSONHandler() {
			@Override
			public void execute(Object obj) {
				if (obj != null) {
					// Rewraps a single object, so a reply of [{...}] that fetchAndSubscribe
					// unwrapped to an object ends up here as a one-element array again.
					JSONArray json = obj instanceof JSONObject ? new JSONArray().put(obj) : (JSONArray) obj;
					List<EECDetail> totalDetails = new ArrayList<EECDetail>();
					try {
						for (int i = 0; i < json.length(); i++) {
							JSONObject jsonObject = (JSONObject) json.get(i);
							EECDetail readState = new EECDetail();
							readState.firstName = jsonObject.getString("firstName");
							readState.number = jsonObject.getInt("total");
							readState.personId = jsonObject
									.getString("person_id");
							readState.lastName = jsonObject
									.getString("lastName");
							totalDetails.add(readState);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					handler.execute(totalDetails);
				}
			}
		});
	}

	/**
	 * Same shape as the time-spent detail parser, but number is taken from "num_assignments_read".
	 */
	public void subscribeToAssignmentReadStateDetail(final int courseId,
			final int assignmentId, final DetailHandler handler) {
		fetchAndSubscribe(courseId, "/courses/" + courseId + "/assignments/"
				+ assignmentId + "/readstate/detail", new EECJSONHandler() {
			@Override
			public void execute(Object obj) {
				JSONArray json = obj instanceof JSONObject ? new JSONArray().put(obj) : (JSONArray) obj;
				List<EECDetail> totalDetails = new ArrayList<EECDetail>();
				try {
					for (int i = 0; i < json.length(); i++) {
						JSONObject jsonObject = (JSONObject) json.get(i);
						EECDetail readState = new EECDetail();
						readState.firstName = jsonObject.getString("firstName");
						readState.number = jsonObject.getInt("num_assignments_read");
						readState.personId = jsonObject.getString("person_id");
						readState.lastName = jsonObject.getString("lastName");
						totalDetails.add(readState);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.execute(totalDetails);
			}
		});
	}

	public void subscribeToAssignmentAverageTime(int courseId,
			int assignmentId, final TimeHandler handler) {
		fetchAndSubscribe(courseId, "/courses/" + courseId + "/assignments/"
				+ assignmentId + "/timespent/average", new EECJSONHandler() {
			@Override
			public void execute(Object obj) {
				// Expects an object, so only the numeric "average" key is read and passed on
				// unformatted.
				JSONObject json = (JSONObject) obj;
				try {
					handler.execute(json.getDouble("average"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The handler is called only if "read", "unread" and "total" all parse as ints; otherwise the
	 * exception is printed and nothing is delivered.
	 */
	public void subscribeToAssignmentReadStateTotal(int courseId,
			int assignmentId, final ReadStateHandler handler) {
		fetchAndSubscribe(courseId, "/courses/" + courseId + "/assignments/"
				+ assignmentId + "/readstate/total", new EECJSONHandler() {
			@Override
			public void execute(Object obj) {
				JSONObject json = (JSONObject) obj;
				try {
					EECReadState state = new EECReadState();
					state.read = json.getInt("read");
					state.unread = json.getInt("unread");
					state.total = json.getInt("total");
					handler.execute(state);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Course-wide version of the assignment read-state total, parsed the same way.
	 */
	public void subscribeToCourseReadStateTotal(int courseId,
			final ReadStateHandler handler) {
		fetchAndSubscribe(courseId, "/courses/" + courseId + "/readstate/total", 
				new EECJSONHandler() {
					@Override
					public void execute(Object obj) {
						JSONObject json = (JSONObject) obj;
						try {
							EECReadState state = new EECReadState();
							state.read = json.getInt("read");
							state.unread = json.getInt("unread");
							state.total = json.getInt("total");
							handler.execute(state);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Course-wide read-state detail, mapping "num_assignments_read" into each EECDetail.
	 */
	public void subscribeToCourseReadStateDetail(final int courseId,
			final DetailHandler handler) {
		fetchAndSubscribe(courseId, "/courses/" + courseId + "/readstate/detail", 
				new EECJSONHandler() {
					@Override
					public void execute(Object obj) {
						JSONArray json = obj instanceof JSONObject ? new JSONArray().put(obj) : (JSONArray) obj;
						List<EECDetail> readStateDetails = new ArrayList<EECDetail>();
						try {
							for (int i = 0; i < json.length(); i++) {
								JSONObject jsonObject = (JSONObject) json.get(i);
								EECDetail readState = new EECDetail();
								readState.firstName = jsonObject
										.getString("firstName");
								readState.number = jsonObject
										.getInt("num_assignments_read");
								readState.personId = jsonObject
										.getString("person_id");
								readState.lastName = jsonObject
										.getString("lastName");
								readStateDetails.add(readState);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						handler.execute(readStateDetails);
					}
				});
	}

	/**
	 * Passes the course's "total" value as a double; callers can format it with secondsToText.
	 */
	public void subscribeToCourseTimeSpentTotal(final int courseId,
			final TimeHandler handler) {
		fetchAndSubscribe(courseId, "/courses/" + courseId + "/timespent/total", 
				new EECJSONHandler() {
					@Override
					public void execute(Object obj) {
						JSONObject json = (JSONObject) obj;
						try {
							handler.execute(json.getDouble("total"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Course-wide time-spent detail, with number taken from "total".
	 */
	public void subscribeToCourseTimeSpentDetail(final int courseId,
			final DetailHandler handler) {
		fetchAndSubscribe(courseId, "/courses/" + courseId + "/timespent/detail", 
				new EECJSONHandler() {
					@Override
					public void execute(Object obj) {
						JSONArray json = obj instanceof JSONObject ? new JSONArray().put(obj) : (JSONArray) obj;
						List<EECDetail> totalDetails = new ArrayList<EECDetail>();
						try {
							for (int i = 0; i < json.length(); i++) {
								JSONObject jsonObject = (JSONObject) json.get(i);
								EECDetail readState = new EECDetail();
								readState.firstName = jsonObject
										.getString("firstName");
								readState.number = jsonObject.getInt("total");
								readState.personId = jsonObject
										.getString("person_id");
								readState.lastName = jsonObject
										.getString("lastName");
								totalDetails.add(readState);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						handler.execute(totalDetails);
					}
				});
	}

	public void fetchAndSubscribe(final int courseId, String path,
			final EECJSONHandler handler) {
		// fetch the data; the response headers carry tenant and event id
		String token = EPNetworkUtility.getAuthorizationToken();
		// For example, path "/courses/5/readstate/total" becomes the EEC base URL plus
		// "/courses/5/readstate/total?token=<current token>&subscribe=true".
		String url = Environments.getInstance().getEecBaseUrl() + path + "?"
				+ "token=" + token + "&" + SUBSCRIBE + "=true";

		networkUtility.getUrl(url, new EPNetworkUtility.JSONHandler() {

			@Override
			public void handleJson(Object o, HttpResponse response,
					String errorMessage) {
				// Execute call back
				try {
					// A one-element array is unwrapped to its object, so parsers that cast to
					// JSONObject work when the server wraps a single result.
					if (o instanceof JSONArray && ((JSONArray) o).length() == 1) {
						o = (((JSONArray) o).getJSONObject(0));
					}
					// The catch here also absorbs casts or null errors thrown by the parser, so
					// the subscribe step below still runs.
					handler.execute(o);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Subscribing happens only after the first delivery. The response carries the
				// headers that subscribe needs; when it is null, nothing is subscribed.
				subscribe(response, courseId, handler);
			}
		});

	}

	/**
	 * A missing eec-tenant or eec-messageid header leaves an empty string, so the payload and the
	 * event name may be empty.
	 */
	private void subscribe(HttpResponse response, final int courseId,
			final EECJSONHandler handler) {
		// subscribe
		if (response != null) {
			Header h = response.getFirstHeader("eec-tenant");
			String tenant = "";
			if (h != null) {
				tenant = h.getValue();
			}

			// The subscribe payload puts the tenant under "tenant" and the course id under "type".
			final JSONObject subscribeJSON = subscribeToCourseJSON(tenant,
					courseId);
			Header hId  = response.getFirstHeader("eec-messageid"); 
			String eventId = "";
			if (hId != null) {
				eventId = hId.getValue();
			}
			
			final String event = eventId;
			
			client.run(new SocketIOFacade.ISocketRunnable() {
				@Override
				public void run() {
					client.emit(SUBSCRIBE, subscribeJSON);

					// listen for new Events
					client.off(event);
					// The off call just above removes every listener already on this event name,
					// so fetching the same data again does not stack duplicate listeners.
					client.on(event, new Emitter.Listener() {
						@Override
						public void call(Object... args) {
							try {
								// Get first argument from list
								final Object jsonObject = args[0];
								if (jsonObject != null) {
									// Posts each push to the main looper, so the parser and the
									// caller's handler run on the main thread rather than the
									// socket's callback thread.
									final Handler mainHandler = new Handler(
											Looper.getMainLooper());
									mainHandler.post(new Runnable() {
										@Override
										public void run() {
											handler.execute(jsonObject);
										}

									});
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});

				}
			});

		}
	}

	/**
	 * Listeners are registered before the final emit, so the subscribed reply and any errors from
	 * this request are caught.
	 */
	public void subscribeToNotification(final EECJSONHandler handler) {
		final Subscribe subscribe = notificationSubscribe();
		client.run(new SocketIOFacade.ISocketRunnable() {
			// Holds the event name currently listened on, so the next subscribed reply can remove
			// that listener; it is null until the first reply.
			String eventId = null;
			@Override
			public void run() {
				 EPLog.d(TAG, "subscribe to push notification");
				 client.on(SUBSCRIBED, new Emitter.Listener() {
						@Override
						public void call(Object... args) {
							JSONObject se = (JSONObject) args[0];
							
							// Gson reads only the "event" field from the reply.
							Event sub = Utilities.gsonInstance().fromJson(se.toString(), Event.class);
							EPLog.d(TAG, "Subscribed event ID" + sub.event);
							// remove the old.
							client.off(eventId);
							// Stored after the old listener is removed, so a re-subscribe replaces
							// the notification listener instead of adding a second one.
							eventId = sub.event;
							
							
							// insert the new
							client.on(sub.event, new Emitter.Listener() {
								
								@Override
								public void call(Object... args) {
									EPLog.d(TAG, args[0].toString());
									// Unlike course pushes, notifications go to the handler
									// directly on the socket's thread, without posting to the main
									// looper.
									handler.execute(args[0]);									
								}
							});
						}
					});
				 // re-subscribe on re-connect
				 client.on("reconnect", new Emitter.Listener() {  
					 @Override
					 public void call(Object... objects) {
						 EPLog.d(TAG, "re subscribe to push notification for event " + eventId);
						 // A reconnect re-emits the subscription without refreshing tokens.
						 reScheduleToPushNotification(false);
					 }
				 });
				 
				 client.on(ERRORS, new Emitter.Listener() {
						@Override
						public void call(Object... args) {
							EPLog.d(TAG, "got error message ");
							// Only a String first argument is parsed; anything else is ignored.
							if (args == null || args.length <= 0 || !(args[0] instanceof String)) {
								return;
							}
							
							ErrorMessage error = Utilities.parseJson((String)args[0], ErrorMessage.class);
							// A 401 or 403 status means the token was refused, so tokens are
							// refreshed before re-subscribing.
							if (error != null && (error.status.equals("401") || error.status.equals("403"))) {
								// fetch token
								reScheduleToPushNotification(true);
							}
						}
					});				 
				 client.emit(SUBSCRIBE, subscribe);
			}
		});
	}
	
	/**
	 * Any exception from the token refresh is swallowed, so the re-subscribe is still attempted
	 * with whatever token is stored.
	 */
	private void reScheduleToPushNotification(boolean fetchToken) {
		if (fetchToken) {
			try {
				EPLog.d(TAG, "token exipired, fetch again");
				networkUtility.fetchAndUpdateTokens();
			} catch (Exception ex) {
				// ignore
			}
		}
		
		client.run(new SocketIOFacade.ISocketRunnable() {
			@Override
			public void run() {
				// The payload is built inside the runnable, so it reads the token stored when the
				// runnable runs, after any refresh above.
				client.emit(SUBSCRIBE, notificationSubscribe());
			}
		});		
	}
	
	private Subscribe notificationSubscribe() {
		String token = EPNetworkUtility.getAuthorizationToken();
		// The person id comes from the shared value stored under "personID".
		String personId = Utilities.getObjFrmShared("personID");
		Subscribe subscribe = new Subscribe(token, "notifications", personId);
		return subscribe;
	}

	private JSONObject subscribeToCourseJSON(String tenantId, int courseId) {
		 JSONObject jobj;
		try {
			jobj = new JSONObject();
			jobj.put("tenant", tenantId);
			jobj.put("type", courseId);
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSONException, an empty object is sent instead of a partial one.
			jobj  = new JSONObject(); 
		}
		
		return jobj;
	}

	public void disconnect() {
		client.disconnect();
	}

	/**
	 * Picks the largest unit that is at least 1 and keeps one decimal: 5400 gives 1.5 so "1.5h",
	 * 90 gives "1.5m", 45 gives "45s". With 3599, 59.98 rounds to "60m".
	 */
	public static String secondsToText(double d) {
		DecimalFormat df = new DecimalFormat("#.#");
		if (d / 3600 >= 1)
			return df.format(d / 3600) + "h";
		if (d / 60 >= 1)
			return df.format(d / 60) + "m";
		else
			return df.format(d) + "s";
	}

	// ///class for objects;
	class Subscribe {
		@SerializedName("token")
	    String token;
		@SerializedName("type")
	    String type;
		@SerializedName("data")
	    Data data;
		
		/**
		 * Gson serializes this object as {"token":...,"type":...,"data":{"personID":...}}, and
		 * toString returns that JSON.
		 */
		public Subscribe(String token, String type, String personId) {
		   this.token = token;
		   this.type =  type;
		   data = new Data();
		   data.personId = personId;
		}
		
		class Data {
			@SerializedName("personID")
		    String personId;
		}

	    public String toString() {
	       return Utilities.gsonInstance().toJson(this);
	    }
	}
	
	/**
	 * Gson target for the subscribed reply.
	 */
	class Event {
		@SerializedName("event")
		String event;
	}

	/**
	 * Gson target for error payloads; only "status" is compared.
	 */
	class ErrorMessage {
		@SerializedName("status")
		String status;
	}
	
	public interface ReadStateHandler {
		public void execute(EECReadState state);
	}

	public interface DetailHandler {
		public void execute(List<EECDetail> details);
	}

	public interface TimeHandler {
		public void execute(double time);
	}
	
	
}
