/*
 * Keeps a user's saved and scheduled cards in a local SQLite table and mirrors each one as a JSON
 * file in the user's Firebase Storage folder, under "Sv" for saved cards and "Sc" for scheduled
 * ones. It also edits the shared per-category card lists in the main storage bucket, and reads
 * card images and id lists from Firestore. The constructor opens the database and, when
 * preferences hold a user email, points userRef at that user's folder and loads the user's
 * preferences from the Realtime Database. All local reads and writes go through the inner
 * CardStore, which filters rows by email and by schedule: 0 means saved and any other value means
 * scheduled. Edits to the shared lists follow a read-modify-write order: download the category
 * JSON, change its "ids" and "data", then upload the whole file again with a fresh timestamp.
 */
package app.dorlaren;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cardgallery.app.TheApp;
import app.fragments.CardListFragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import app.callback.CardSettings;
import app.callback.DoneCallback;
import app.callback.ResultCallback;
import app.callback.SelectionCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import mbc.tools.finance.greetingcardsgallery.R;

public class CardDataSource {

    /**
     * Writable handle opened once in the constructor. Every CardStore query and write runs on it.
     */
    private final SQLiteDatabase db;
    private final Context context;
    private String logTag = "CardDataSource";
    /**
     * Owns all SQL on the cards table, so the public methods here only choose ids, flags and
     * remote paths.
     */
    private CardStore cardStore;
    /**
     * Realtime Database root. It is read only in loadUserPrefs, under "UPref/<email>".
     */
    private final DatabaseReference database;

    /**
     * Main bucket that holds the shared "CardInfo/<category>_<p|l>.json" lists and the
     * "Thumbs/<id>.jpg" images.
     */
    private final FirebaseStorage storage;
    /**
     * Second bucket, opened from a URL held in a string resource, that holds each user's own card
     * JSON files.
     */
    private FirebaseStorage usersStorage;
    /**
     * The user's folder in usersStorage. It is set only for a non-empty email and stays null
     * otherwise, so every upload, delete and download that goes through it needs an email to have
     * been loaded first.
     */
    private StorageReference userRef;
    private static HashMap<String, String> prefCache = new HashMap<String, String>();
    /**
     * updateCard and insertCard read this again from preferences before writing. loadUserPrefs
     * replaces it. The other methods use whatever value it holds at the time.
     */
    private String userEmail;
    private CardSettings settings = null;

    FirebaseFirestore firestore = FirebaseFirestore.getInstance();

    public CardDataSource(Context context) {
        this.context = context;

        database = TheApp.getDataStore().getDatabase();
        storage = TheApp.getDataStore().getStorage();

        // The empty default means no signed-in user, so the check below skips the user folder and
        // the preference load.
        userEmail = TheApp.getPrefsHelper().getString("pref_user_email" , "");
        cardStore = new CardStore();
        // The first call creates the cards table through CardDbHelper.onCreate.
        db = new CardDbHelper(context).getWritableDatabase();
        usersStorage = FirebaseStorage.getInstance(context.getString(R.string.DorlaRenUsersStorageUrl));
        if (userEmail != null && !userEmail.isEmpty()) {
            userRef = usersStorage.getReference().child(userEmail);
            loadUserPrefs(userEmail);
        }
    }

    /**
     * Serialises the card with toJson, then writes it to the given shard folder under rawId.
     */
    private void uploadCard(String shard, long rawId, CardRecord objCard) {
        uploadJson (shard, rawId, toJson(objCard));
    }

    /**
     * Writes to "<shard>/<rawId>.json" in the user's folder, so shard "Sv" with rawId 1700 gives
     * "Sv/1700.json". Writing to a path that already exists replaces that file, which is how
     * updateCard overwrites a card. userRef must be set.
     */
    private void uploadJson (String shard, long rawId, String json) {
        userRef.child(String.format("%s/%d.json", shard, rawId))
                .putBytes(json.getBytes())
                .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception ex) {

            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot result) {

            }
        });
    }

    /**
     * Starts the list upload and the thumbnail upload together without waiting between them. The
     * caller's listener is attached only to the list upload, so it can run before the thumbnail
     * has finished.
     */
    private void submitCardAndThumb(JSONObject objMeta, CardRecord objCard,
                                    StorageReference thumbRef, StorageReference dbRef,
                                    OnSuccessListener<? super UploadTask.TaskSnapshot> onSuccesListener) {
        dbRef.putBytes(objMeta.toString().getBytes()).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception ex) {
                Log.e(logTag, "Failed to submit");
            }
        }).addOnSuccessListener(onSuccesListener);
        //Upload Thumbnail
        thumbRef.putBytes(objCard.thumbnail).addOnFailureListener(
                new OnFailureListener() {
                    @Override
                    public void onFailure(Exception ex) {
                        Log.e(logTag, "Failed to submit");
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>()
        {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot result) {
                Log.e(logTag, "Thumbs got submitted");
            }
        });
    }

    /**
     * Returns the JSON form that insertCardJson reads back. The two try blocks are separate: a
     * JSONException in the first one skips the rest of that block, but schedule and reminder_type
     * are still added.
     */
    private String toJson(CardRecord objCard) {
        JSONObject objJson = new JSONObject();
        try {
            objJson.put("category", objCard.category);
            objJson.put("title", objCard.title);
            objJson.put("message", objCard.message);
            // The blob is stored as Base64 text here. insertCardJson decodes it with the same
            // DEFAULT flag.
            objJson.put("thumbnail", android.util.Base64.encodeToString(objCard.thumbnail, android.util.Base64.DEFAULT));
            // data is kept as JSON text but nested here as an object, not as a string.
            // insertCardJson turns it back into text.
            JSONObject objData = new JSONObject(objCard.data);
            objJson.put("data", objData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            objJson.put("schedule", objCard.schedule);
            objJson.put("reminder_type", objCard.reminderType);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return  objJson.toString();
    }

    /**
     * Downloads the category list (at most 1 MiB), drops strCardId from "data" and from "ids",
     * uploads the list again with a new timestamp, and deletes the card's thumbnail. The caller's
     * listener runs only when the list upload succeeds. If the download fails, nothing is written.
     */
    public void removeCard(final String strCategory,
                           final String strOrientation,
                           final String strCardId,
                           OnSuccessListener<? super UploadTask.TaskSnapshot> onSuccesListener) {
        storage.getReference().child("CardInfo/" + strCategory + "_" + strOrientation + ".json")
                .getBytes(1024 * 1024)
                .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        String strDate = new String(bytes);
                        Log.v(logTag, "strDate " + strDate);
                        try {
                            JSONObject objJson = new JSONObject(strDate);
                            JSONObject objData = objJson.getJSONObject("data");
                            objData.remove(strCardId);

                            JSONArray objIds = objJson.getJSONArray("ids");
                            JSONArray objIdsFinal = new JSONArray();
                            // Keeps the order and drops every copy of the id, so ids ["3","7","9"]
                            // with strCardId "7" become ["3","9"]. The cast needs each id to be
                            // stored as a JSON string, as submitNewCard writes them.
                            for (int key = 0 ; key < objIds.length() ; key++) {
                                String id = (String) objIds.get(key);
                                if(id.compareTo(strCardId) != 0) {
                                    objIdsFinal.put(id);
                                }
                            }

                            Log.v(logTag, "iOrientation " + strOrientation);
                            Log.v(logTag, "strCategory " + strCategory);
                            Log.v(logTag, "timestamp " + objJson.getLong("timestamp"));
                            Log.v(logTag, "ids " + objJson.getJSONArray("ids").toString());

                            JSONObject objFinal = new JSONObject();


                            // The timestamp is set to the current time rather than copied from the
                            // downloaded list.
                            objFinal.put("timestamp" , Calendar.getInstance().getTimeInMillis());
                            objFinal.put("ids", objIdsFinal);
                            objFinal.put("data", objData);


                            storage.getReference().child("CardInfo/" + strCategory + "_" + strOrientation + ".json")
                                    .putBytes(objFinal.toString().getBytes())
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception ex) {
                                            Log.e(logTag, "Failed to remove card");
                                        }
                                    }).addOnSuccessListener(onSuccesListener);
                            // The delete starts at once, without waiting for the list upload, and
                            // its result is not checked.
                            storage.getReference().child("Thumbs/" + strCardId  + ".jpg").delete();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception ex) {

            }
        });
    }

    /**
     * iType 1 rewrites the row and overwrites "Sv/<rawId>.json", then sets the landscape reload
     * flag. iType 2 does the same with "Sc" and the portrait flag. Any other iType changes
     * nothing, although toJson still runs.
     */
    public void updateCard(long rawId, int iType , CardRecord objCard) {
        String strJson = toJson(objCard);
        // The email is read again so the rewritten row is tagged with the user who is current now.
        userEmail = TheApp.getPrefsHelper().getString("pref_user_email" , "");
        if (iType == 1) {
            cardStore.updateCardRow(userEmail, rawId, objCard);
            uploadJson("Sv", rawId, strJson);
            CardListFragment.landscapeReloadNeeded = true;

        } else if (iType == 2) {
            cardStore.updateCardRow(userEmail, rawId, objCard);
            uploadJson("Sc", rawId, strJson);
            CardListFragment.portraitReloadNeeded = true;
        }
    }

    /**
     * Adds or replaces the entry for strCardId in the category list's "data" and uploads its
     * thumbnail to "Thumbs/<strCardId>.jpg". An "Orientation" of 1 picks the "p" list and any
     * other value picks "l", so 2 gives "l". A missing "Orientation" key, or a failed download
     * (for instance when no list exists yet), means nothing is uploaded.
     */
    public void putCardData(final String strCardId, final CardRecord objCard, OnSuccessListener<? super UploadTask.TaskSnapshot> onSuccesListener) {
        try {
            final JSONObject objData = new JSONObject(objCard.data);
            final String strOrientation;
            final String strCategory;

            if (objData.getInt("Orientation") == 1) {
                strOrientation = "p";
            } else {
                strOrientation = "l";
            }
            strCategory = objCard.category;
            storage.getReference().child("CardInfo/" + strCategory + "_" + strOrientation + ".json")
                    .getBytes(1024 * 1024)
                    .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                        @Override
                        public void onSuccess(byte[] bytes) {
                            String strDate = new String(bytes);
                            Log.v(logTag, "strDate " + strDate);
                            try {
                                JSONObject objJson = new JSONObject(strDate);
                                JSONObject objDataAll = objJson.getJSONObject("data");
                                objDataAll.put(strCardId, objData);
                                JSONArray objIds = objJson.getJSONArray("ids");
                                Log.v(logTag, "iOrientation " + strOrientation);
                                Log.v(logTag, "strCategory " + strCategory);
                                Log.v(logTag, "timestamp " + objJson.getLong("timestamp"));
                                Log.v(logTag, "ids " + objJson.getJSONArray("ids").toString());

                                JSONObject objFinal = new JSONObject();
                                objFinal.put("timestamp" , Calendar.getInstance().getTimeInMillis());
                                // "ids" is copied unchanged, so an id that was not in the list
                                // before ends up in "data" but not in "ids".
                                objFinal.put("ids", objIds);
                                objFinal.put("data", objDataAll);

                                //Upload meta data
                                storage.getReference().child("CardInfo/" + strCategory + "_" + strOrientation + ".json")
                                        .putBytes(objFinal.toString().getBytes())
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(Exception ex) {
                                                Log.e(logTag, "Failed to submit");
                                            }
                                        }).addOnSuccessListener(onSuccesListener);
                                //Upload Thumbnail
                                storage.getReference().child("Thumbs/" + strCardId  + ".jpg")
                                        .putBytes(objCard.thumbnail).addOnFailureListener(
                                        new OnFailureListener() {
                                            @Override
                                            public void onFailure(Exception ex) {
                                                Log.e(logTag, "Failed to submit");
                                            }
                                        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot result) {
                                        Log.e(logTag, "Thumbs got submitted");
                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception ex) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The new card id is the current time in milliseconds, written as a string. The card goes to
     * the front of "ids". When the list file does not exist yet, the failure handler below creates
     * it with this card only.
     */
    public void submitNewCard(final CardRecord objCard, OnSuccessListener<? super UploadTask.TaskSnapshot> onSuccesListener) {
        final String strCardId = "" + Calendar.getInstance().getTimeInMillis();


        try {
            final JSONObject objData = new JSONObject(objCard.data);
            final String strOrientation;
            final String strCategory;

            if (objData.getInt("Orientation") == 1) {
                strOrientation = "p";
            } else {
                strOrientation = "l";
            }
            strCategory = objCard.category;
            final StorageReference thumbRef = storage.getReference().child("Thumbs/" + strCardId  + ".jpg");
            final StorageReference dbRef = storage.getReference().child("CardInfo/" + strCategory + "_" + strOrientation + ".json");

            final JSONObject objJson = new JSONObject();
            // The timestamp is set before the download starts, so it records when this method was
            // called, not when the upload happened.
            objJson.put("timestamp" , Calendar.getInstance().getTimeInMillis());

            //Download meta data
            dbRef
                    .getBytes(1024 * 1024)
                    .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                        @Override
                        public void onSuccess(byte[] bytes) {
                            String strDate = new String(bytes);
                            Log.v(logTag, "strDate " + strDate);
                            try {
                                JSONObject objCurrent = new JSONObject(strDate);
                                JSONObject objDataAll = objCurrent.getJSONObject("data");
                                objDataAll.put(strCardId, objData);
                                JSONArray objIds = objCurrent.getJSONArray("ids");
                                // Puts the new id first and then the old ones in their order, so
                                // ["5","3"] with new id "9" becomes ["9","5","3"].
                                JSONArray objNewIds = new JSONArray();
                                objNewIds.put(strCardId);
                                for(int key = 0 ; key < objIds.length() ; key++) {
                                    objNewIds.put(objIds.get(key));
                                }
                                Log.v(logTag, "iOrientation " + strOrientation);
                                Log.v(logTag, "strCategory " + strCategory);
                                Log.v(logTag, "timestamp " + objCurrent.getLong("timestamp"));
                                Log.v(logTag, "ids " + objCurrent.getJSONArray("ids").toString());


                                objJson.put("ids", objNewIds);
                                objJson.put("data", objDataAll);

                                submitCardAndThumb(objJson, objCard, thumbRef, dbRef, onSuccesListener);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                // Any download failure lands here, including a file larger than 1 MiB. Only a
                // missing file is replaced; any other failure leaves the list as it is.
                @Override
                public void onFailure(Exception ex) {
                    if (!(ex instanceof StorageException) || ((StorageException) ex).getErrorCode() != StorageException.ERROR_OBJECT_NOT_FOUND) {
                        ex.printStackTrace();
                        return;
                    }
                    // No meta data yet: start a new list with this card only
                    JSONArray objIds = new JSONArray();
                    JSONObject objDataAll = new JSONObject();
                    try {
                        objIds.put(strCardId);
                        objDataAll.put(strCardId, objData);
                        objJson.put("ids", objIds);
                        objJson.put("data", objDataAll);
                        submitCardAndThumb(objJson, objCard, thumbRef, dbRef, onSuccesListener);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ex.printStackTrace();
                }
            });



        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Uses the current time in milliseconds as the card's id and returns it, so the caller can
     * later pass it to updateCard, getCard or a delete method.
     */
    public long addCard(int iType, CardRecord objCard) {
        long rawId = Calendar.getInstance().getTimeInMillis();
        insertCard(rawId, iType, objCard);
        return rawId;

    }
    /**
     * iType 1 inserts a row and uploads it to "Sv", then sets the landscape reload flag. iType 2
     * uses "Sc" and the portrait flag. Any other iType inserts and uploads nothing. If a row with
     * rawId already exists, a second row is added, because the id column is not unique.
     */
    public void insertCard(long rawId, int iType, CardRecord objCard) {
        String strJson = toJson(objCard);
        userEmail = TheApp.getPrefsHelper().getString("pref_user_email" , "");

        if (iType == 1) {
            cardStore.insertCardRow(userEmail, rawId, objCard);
            uploadJson("Sv", rawId, strJson);
            CardListFragment.landscapeReloadNeeded = true;

        } else if (iType == 2) {
            cardStore.insertCardRow(userEmail, rawId, objCard);
            uploadJson("Sc", rawId, strJson);
            CardListFragment.portraitReloadNeeded = true;
        }
    }

    /**
     * Replaces userEmail in every case. For a non-empty email it also repoints userRef and reads
     * "UPref/<email>" once. For an empty or null email, userRef keeps its earlier value.
     */
    public void loadUserPrefs(String strNewEmail) {
        userEmail = strNewEmail;
        if (strNewEmail != null && !strNewEmail.isEmpty()) {
            userRef = usersStorage.getReference().child(userEmail);
            database.child("UPref").child(userEmail).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    boolean blnShowAds;
                    int iSaveLimit;

                    // The node must be a map. getValue returns null when the node is absent, and
                    // then no preference is written.
                    HashMap<String, Object> dicPrefs = (HashMap<String, Object>) snapshot.getValue();
                    if (dicPrefs != null) {
                        Boolean oBlnShowAds = (Boolean) dicPrefs.get("ads");
                        if(oBlnShowAds != null) {
                            blnShowAds = oBlnShowAds.booleanValue();
                            Log.v(logTag, "blnShowAds " + blnShowAds);
                            TheApp.getPrefsHelper().putBoolean("pref_show_ads", blnShowAds);
                        }

                        // The Realtime Database returns whole numbers as Long, so the value is
                        // cast to Long and then narrowed with intValue before being saved as text.
                        Long oiSaveLimit = (Long) dicPrefs.get("savelimit");
                        if (oiSaveLimit != null) {
                            iSaveLimit = oiSaveLimit.intValue();
                            Log.v(logTag, "iSaveLimit " + iSaveLimit);
                            TheApp.getPrefsHelper().putString("pref_save_limit", String.valueOf(iSaveLimit));
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });
        }
    }

    /**
     * Copies the local row under a new time-based id, which the upload uses too. schedule 0
     * uploads to "Sv" and anything else to "Sc". When no row exists, readCard leaves
     * data null and nothing happens.
     */
    public void syncCard(long rawId) {
        CardRecord objCard = cardStore.readCard(rawId);
        if (objCard.data != null) {
            long newId = Calendar.getInstance().getTimeInMillis();
            // The original row is left in place, so after this call both ids exist locally. The
            // row is tagged with the email field as it stands, without reading preferences again.
            cardStore.insertCardRow(userEmail, newId, objCard);
            if(objCard.schedule == 0) {
                uploadCard("Sv", newId, objCard);
            } else {
                uploadCard("Sc", newId, objCard);
            }
        }
    }
    /**
     * Flips "Orientation" from 1 to 2, and from any other value to 1 (so 2 and 0 both become 1).
     * The result is saved as a new row with a new time-based id and uploaded to "Sv" when schedule
     * is 0, or "Sc" otherwise; the original row is left unchanged. If data has no "Orientation"
     * key, the JSONException is caught and nothing is written.
     */
    public void toggleOrientation(long rawId) {
        CardRecord objCard = cardStore.readCard(rawId);
        try {
            JSONObject objData = new JSONObject(objCard.data);
            if (objData.getInt("Orientation") == 1) {
                objData.put("Orientation", 2);
            } else {
                objData.put("Orientation", 1);
            }
            objCard.data = objData.toString();
            long newId = Calendar.getInstance().getTimeInMillis();
            cardStore.insertCardRow(userEmail, newId, objCard);
            if(objCard.schedule == 0) {
                uploadCard("Sv", newId, objCard);
            } else {
                uploadCard("Sc", newId, objCard);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Deletes every local row with this id, then starts deleting "Sv/<rawId>.json" without waiting
     * for the result.
     */
    public void deleteSavedCard(long rawId) {
        cardStore.deleteCardRow(rawId);
        userRef.child("Sv")
                .child(String.format("%d.json", rawId)).delete();
    }

    /**
     * Same as deleteSavedCard but removes the remote file under "Sc".
     */
    public void deleteScheduledCard(long rawId) {
        cardStore.deleteCardRow(rawId);
        userRef.child("Sc")
                .child(String.format("%d.json", rawId))
                .delete();
    }

    /**
     * Gets the user's "Sv" ids from the data store and reports their count first through
     * onPositionChanged. It then downloads each file, at most 2 MiB. A successful download
     * replaces the local row and calls onSelected, and a failed download calls onCleared.
     * Callbacks arrive in the order downloads finish, not in list order. A file that is not valid
     * JSON gets neither callback.
     */
    public void downloadSavedCards(final SelectionCallback csCallback) {
        TheApp.getDataStore().fetchSavedCards(userEmail, "Sv", new ResultCallback() {
            @Override
            public void onResult(JSONArray itemlist) {
                final int itemCount = itemlist.length();
                csCallback.onPositionChanged(itemCount);
                for (int key = 0 ; key < itemCount ; key++) {
                    try {
                        // getLong throws when an entry is not a number, and then only that entry
                        // is skipped.
                        final long rawId = itemlist.getLong(key);
                        userRef.child("Sv")
                                .child(String.format("%d.json", rawId))
                                .getBytes(2 * 1024 * 1024)
                                .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                                    @Override
                                    public void onSuccess(byte[] bytes) {
                                        String strJson = new String(bytes);
                                        try {
                                            JSONObject objCard = new JSONObject(strJson);
                                            // A card downloaded again replaces its earlier row.
                                            cardStore.deleteCardRow(rawId);
                                            cardStore.insertCardJson(userEmail, rawId, objCard);
                                            csCallback.onSelected("" + rawId);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception ex) {
                                csCallback.onCleared("" + rawId);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }
    /**
     * Same flow as downloadSavedCards, using the "Sc" folder and the "Sc" id list.
     */
    public void downloadScheduledCards(final SelectionCallback csCallback) {
        TheApp.getDataStore().fetchSavedCards(userEmail, "Sc", new ResultCallback() {
            @Override
            public void onResult(JSONArray itemlist) {
                final int itemCount = itemlist.length();
                csCallback.onPositionChanged(itemCount);
                for (int key = 0 ; key < itemCount ; key++) {
                    try {
                        final long rawId = itemlist.getLong(key);
                        userRef.child("Sc")
                        .child(String.format("%d.json", rawId))
                        .getBytes(2 * 1024 * 1024)
                        .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                            @Override
                            public void onSuccess(byte[] bytes) {
                                String strJson = new String(bytes);
                                try {
                                    JSONObject objCard = new JSONObject(strJson);
                                    // The existing row is deleted before the insert, so a card
                                    // downloaded again ends up as one row.
                                    cardStore.deleteCardRow(rawId);
                                    cardStore.insertCardJson(userEmail, rawId, objCard);
                                    csCallback.onSelected("" + rawId);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception ex) {
                                csCallback.onCleared("" + rawId);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * An orientation of 1 queries the "p" collection and any other value queries "l". An empty
     * image id returns the whole collection ordered by "bckimagebase64"; Firestore leaves out
     * documents that lack that field. Otherwise the query returns documents whose "bckimageid"
     * equals the id. The listener gets the QuerySnapshot task.
     */
    public void fetchCardImage(int iOrientation, String strImageId, OnCompleteListener<QuerySnapshot> qsListener) {
        String strOrientation = (1 == iOrientation) ? "p" : "l";
        CollectionReference dbRef = firestore.collection("/Cards/Dec2019/" + strOrientation);

        if (strImageId.length() == 0) {
            dbRef.orderBy("bckimagebase64").get().addOnCompleteListener(qsListener);

        } else {
            dbRef.whereEqualTo("bckimageid" , strImageId).get().addOnCompleteListener(qsListener);
        }
    }


    /**
     * iType 1 counts saved rows (schedule 0) and any other value counts scheduled rows, only for
     * the current email. A null category counts rows in every category.
     */
    public int countCards(int iType, String strCategory) {
        return cardStore.countCardRows(userEmail, iType, strCategory);
    }

    /**
     * Uses the same filters as countCards and returns the ids in the order the query yields them.
     */
    public List<Long> listCardIds(int iType, String strCategory) {
        return cardStore.queryCardIds(userEmail, iType, strCategory);
    }

    /**
     * Only reminderType and schedule are filled in. The other fields stay null.
     */
    public CardRecord getCardMeta(long rawId) {
        return cardStore.readCardMeta(rawId);
    }

    /**
     * Returns a record with null data when no row has this id. syncCard relies on that.
     */
    public CardRecord getCard(long rawId) {
        return cardStore.readCard(rawId);
    }

    /**
     * Reads the one document named after the category from the "p" collection (orientation 1) or
     * the "l" collection (any other value).
     */
    public void fetchCardIds(String strCategory, int iOrientation, OnCompleteListener<DocumentSnapshot> dsListener) {
        String strOrientation = (1 == iOrientation) ? "p" : "l";
        firestore.collection("/CardIds/Dec2019/" + strOrientation).document(strCategory).get().addOnCompleteListener(dsListener);
    }

    /**
     * Runs synchronously. onDone is called only when the current email has at least one saved row;
     * otherwise it is never called.
     */
    public void ifHasSavedCards(DoneCallback doneCallback) {
        List<Long> ids = cardStore.queryCardIds(userEmail, 1, null);
        if (!ids.isEmpty() && doneCallback != null) {
            doneCallback.onDone();
        }
    }

    /**
     * Same as ifHasSavedCards but for rows with a non-zero schedule.
     */
    public void ifHasScheduledCards(DoneCallback doneCallback) {
        List<Long> ids = cardStore.queryCardIds(userEmail, 2, null);
        if (!ids.isEmpty() && doneCallback != null) {
            doneCallback.onDone();
        }
    }

    /**
     * Database helper which creates the table.
     */
    public class CardDbHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "DorlaRen.db";
        private static final int DATABASE_VERSION = 1;

        CardDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id is SQLite's row id. The app's own "id" column has no unique constraint, so the
            // same id can appear in several rows, and every lookup uses "id".
            String SQL_CREATE_CARDS = "CREATE TABLE cards "
                    + "(_id INTEGER PRIMARY KEY,"
                    + "id INTEGER,"
                    + "schedule INTEGER,"
                    + "rtype INTEGER,"
                    + "email TEXT,"
                    + "title TEXT,"
                    + "message TEXT,"
                    + "thumbnail BLOB,"
                    + "category TEXT,"
                    + "data TEXT)";
            db.execSQL(SQL_CREATE_CARDS);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table, so every local card is lost and has to be
            // downloaded again.
            db.execSQL("DROP TABLE IF EXISTS cards");
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A downgrade is handled as an upgrade: the table is dropped and created again.
            onUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * Holds all SQL on the cards table. Rows are tagged with an email so that several users can
     * share one database.
     */
    private class CardStore {

        /**
         * Runs a plain insert with no uniqueness check, so an id that already exists gets a second
         * row.
         */
        public void insertCardRow(String strEmai, long id, CardRecord objCard) {
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("email", strEmai);
            values.put("title", objCard.title);
            values.put("message", objCard.message);
            values.put("rtype", objCard.reminderType);
            values.put("schedule", objCard.schedule);
            values.put("thumbnail", objCard.thumbnail);
            values.put("category", objCard.category);
            values.put("data", objCard.data);
            Log.v(logTag, "Adding Card from objCard " + values.toString());
            db.insert("cards", null, values);
        }

        /**
         * Reads each key in its own try block, so a missing key affects only its column. title and
         * message fall back to "", rtype and schedule to 0, and thumbnail, category and data are
         * left unset, which stores null.
         */
        public void insertCardJson(String strEmai, long id, JSONObject objCard) {
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("email", strEmai);
            String strTitle = "";
            try {
                strTitle = objCard.getString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            values.put("title", strTitle);
            String strMessage = "";
            try {
                strMessage = objCard.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            values.put("message", strMessage);

            long rtype = 0l;
            try {
                rtype = objCard.getInt("reminder_type");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            values.put("rtype", rtype);

            long schedule = 0l;
            try {
                schedule = objCard.getLong("schedule");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            values.put("schedule", schedule);

            try {
                values.put("thumbnail", android.util.Base64.decode( objCard.getString("thumbnail"), android.util.Base64.DEFAULT));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                values.put("category", objCard.getString("category"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                values.put("data", objCard.getJSONObject("data").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.v(logTag, "Adding Card JSON " + values.toString());
            db.insert("cards", null, values);
        }

        void deleteCardRow(long id) {
            // The id is a long, so concatenating it gives a plain number in the where clause.
            // Every row with that id is removed.
            db.delete("cards", "id=" + id, null);
        }

        List<Long> queryCardIds(String strEmail, int iType, String strCategory) {
            // iType 1 selects schedule=0 and any other value selects schedule!=0. With a category,
            // iType 2 gives "schedule!=0 and email=? and category=?" with the arguments {email,
            // category}.
            String selection = (iType == 1) ?
                    "schedule=0 and email=?" :
                    "schedule!=0 and email=?";
            // String.valueOf turns a null email into the text "null", so only rows with that exact
            // text match.
            String[] selectionArgs = {String.valueOf(strEmail)};
            if (strCategory != null) {
                selection = selection + " and category=?";
                selectionArgs = new String[]{String.valueOf(strEmail), strCategory};
            }
            String[] columns = {"id"};
            Cursor c = db.query("cards", columns, selection, selectionArgs, null, null, null, null);

            List<Long> itemlist = new ArrayList<>();
            while ( c.moveToNext() ) {
                long rawId = c.getLong(c.getColumnIndexOrThrow("id"));
                itemlist.add(rawId);
            }
            c.close();
            return itemlist;
        }

        /**
         * Uses the same selection as queryCardIds but returns only the number of matching rows.
         */
        int countCardRows(String strEmail, int iType, String strCategory) {
            String selection = (iType == 1) ?
                    "schedule=0 and email=?" :
                    "schedule!=0 and email=?";
            String[] selectionArgs = {String.valueOf(strEmail)};

            if (strCategory != null) {
                selection = selection + " and category=?";
                selectionArgs = new String[]{String.valueOf(strEmail), strCategory};
            }
            String[] columns = {"id"};
            Cursor c = db.query("cards", columns, selection, selectionArgs, null, null, null, null);

            int count = c.getCount();
            c.close();
            return count;
        }

        /**
         * Returns an empty record (null data and thumbnail, schedule 0) when no row matches. When
         * several rows share the id, the last one the cursor yields wins. Exceptions are logged
         * and whatever was read so far is returned, and the cursor is closed in both cases.
         */
        CardRecord readCard(long rawId) {
            CardRecord objCard = new CardRecord();
            String selection = "id=" + rawId;

            Cursor cursor = db.query("cards", null, selection, null, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    objCard.data = cursor.getString(cursor.getColumnIndexOrThrow("data"));
                    objCard.thumbnail = cursor.getBlob(cursor.getColumnIndexOrThrow("thumbnail"));
                    objCard.reminderType = cursor.getInt(cursor.getColumnIndexOrThrow("rtype"));
                    objCard.schedule = cursor.getLong(cursor.getColumnIndexOrThrow("schedule"));
                    objCard.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    objCard.message = cursor.getString(cursor.getColumnIndexOrThrow("message"));
                    objCard.category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
                }

            } catch (Exception e) {
                Log.e(logTag, e.getMessage());
            }
            cursor.close();
            return objCard;
        }

        /**
         * Runs the same lookup as readCard but fills only reminderType and schedule. With no
         * match, both stay 0.
         */
        CardRecord readCardMeta(long rawId) {
            CardRecord objCard = new CardRecord();
            String selection = "id=" + rawId;
            Cursor cursor = db.query("cards", null, selection, null, null, null, null, null);
            while (cursor.moveToNext()) {
                objCard.reminderType = cursor.getInt(cursor.getColumnIndexOrThrow("rtype"));
                objCard.schedule = cursor.getLong(cursor.getColumnIndexOrThrow("schedule"));
            }
            cursor.close();

            return objCard;
        }

        /**
         * Updates every row with this id, including its email. When no row matches, nothing is
         * changed and no row is inserted.
         */
        void updateCardRow(String strEmail, long id, CardRecord objCard) {

            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("title", objCard.title);
            values.put("message", objCard.message);
            values.put("rtype", objCard.reminderType);
            values.put("schedule", objCard.schedule);
            values.put("thumbnail", objCard.thumbnail);
            values.put("category", objCard.category);
            values.put("email", strEmail);
            values.put("data", objCard.data);

            db.update("cards", values, "id=" + id, null);
        }
    }
}
