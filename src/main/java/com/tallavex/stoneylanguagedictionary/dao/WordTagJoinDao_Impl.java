/*
 * Stores and reads the many-to-many links between words and tags in the word_tag_join table for
 * the WordTagJoinDao interface, using one RoomDatabase passed in at construction. Writes go
 * through two reusable statements built in the constructor: an insert-or-replace of one link, and
 * a delete of every link for a word. Each write runs inside its own transaction. Reads join the
 * link table to either the tag table or the word table, bind a single id and copy each cursor row
 * into a new Tag or Word. The four word reads differ only in their WHERE filters, and every read
 * closes its cursor and releases its query object in a finally block.
 */
package com.tallavex.stoneylanguagedictionary.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tallavex.stoneylanguagedictionary.models.Tag;
import com.tallavex.stoneylanguagedictionary.models.Word;
import com.tallavex.stoneylanguagedictionary.models.WordTagJoin;

import java.util.ArrayList;
import java.util.List;

/**
 * Each public method checks that it is not inside a suspending transaction before touching the
 * database. Each method also owns the transaction, statement or cursor it opens and closes it
 * before returning.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WordTagJoinDao_Impl implements WordTagJoinDao {
  // Database shared by both reusable statements and all five reads; it supplies transactions and
  // cursor queries.
  private final RoomDatabase __db;

  // Reusable insert for one WordTagJoin; insert() wraps every use in a transaction, so the adapter
  // itself never commits partially.
  private final EntityInsertionAdapter<WordTagJoin> __insertionAdapterOfWordTagJoin;

  // Reusable DELETE that takes one bound argument per call. Every acquire() must be paired with
  // release() so the next caller can reuse the compiled statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllWordTagsForWord;

  // Only builds the two reusable statements against the given database; no SQL is executed here.
  public WordTagJoinDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWordTagJoin = new EntityInsertionAdapter<WordTagJoin>(__db) {
      @Override
      public String createQuery() {
        // If the table has a uniqueness constraint that the new row violates, SQLite deletes the
        // clashing row and inserts this one instead of aborting. Without such a constraint,
        // inserting the same pair twice stores a second row.
        return "INSERT OR REPLACE INTO `word_tag_join` (`wordId`,`tagId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WordTagJoin value) {
        // Placeholder 1 is wordId and placeholder 2 is tagId, matching the column list above;
        // swapping the two binds would store every link backwards.
        stmt.bindLong(1, value.getWordId());
        stmt.bindLong(2, value.getTagId());
      }
    };
    this.__preparedStmtOfDeleteAllWordTagsForWord = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The single placeholder is bound by deleteAllWordTagsForWord before each execution.
        final String _query = "DELETE FROM word_tag_join WHERE wordId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final WordTagJoin wordTagJoin) {
    // Throws if the caller is inside a suspending transaction, where this blocking call may not be
    // used.
    __db.assertNotSuspendingTransaction();
    // The transaction makes the insert all-or-nothing. If insert throws, setTransactionSuccessful
    // is skipped and endTransaction in the finally block rolls the change back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfWordTagJoin.insert(wordTagJoin);
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure alike; the transaction commits only if it was marked
      // successful above.
      __db.endTransaction();
    }
  }

  // Removes every link whose wordId matches and leaves the tag and word rows themselves untouched.
  // A word with no links deletes zero rows without error, and the affected-row count returned by
  // executeUpdateDelete is discarded.
  @Override
  public void deleteAllWordTagsForWord(final int wordId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction begins and released only in finally,
    // after endTransaction, so it is handed back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllWordTagsForWord.acquire();
    int _argIndex = 1;
    // The value is bound before beginTransaction and holds for this one execution; for example,
    // wordId 7 runs the DELETE with wordId = 7.
    _stmt.bindLong(_argIndex, wordId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returning the statement here lets the next call reuse the compiled DELETE instead of
      // leaving it held.
      __preparedStmtOfDeleteAllWordTagsForWord.release(_stmt);
    }
  }

  // Lists the tags linked to one word, sorted by description. A word with no links yields an empty
  // list, not null.
  @Override
  public List<Tag> getTagsForWord(final int wordId) {
    // There is no condition on tag.deleted_at, so linked tags are returned whatever that column
    // holds. NOCASE folds only ASCII letters: 'apple' sorts before 'Banana' here, whereas binary
    // order would put 'Banana' first, because 'B' is 66 and 'a' is 97.
    final String _sql = "SELECT * FROM tag INNER JOIN word_tag_join ON tag.id=word_tag_join.tagId WHERE word_tag_join.wordId = ? ORDER BY tag.description COLLATE NOCASE ASC";
    // Borrows a query object sized for one bind argument; release() in the finally block hands it
    // back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binds the only placeholder, so wordId 3 matches link rows whose wordId is 3 and nothing
    // else.
    _statement.bindLong(_argIndex, wordId);
    __db.assertNotSuspendingTransaction();
    // Passing false means the returned cursor is not copied, and null means no cancellation
    // signal. This method must close the cursor itself.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, and a missing column throws
      // rather than letting the loop read the wrong data. Because the query is SELECT * over a
      // join, the link table's wordId and tagId columns are also present in the cursor but are
      // never read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      // Capacity is set to the row count, so the list never has to grow; zero rows give an empty
      // list.
      final List<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits each row once and is skipped
      // entirely when there are no rows.
      while(_cursor.moveToNext()) {
        final Tag _item;
        final int _tmpId;
        // id is read as a primitive with no NULL check, unlike count just below.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final Integer _tmpCount;
        // count may be NULL, so isNull is checked first and null is kept instead of being read as
        // a number.
        if (_cursor.isNull(_cursorIndexOfCount)) {
          _tmpCount = null;
        } else {
          _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        }
        final String _tmpDeleted_at;
        _tmpDeleted_at = _cursor.getString(_cursorIndexOfDeletedAt);
        final String _tmpCreated_at;
        _tmpCreated_at = _cursor.getString(_cursorIndexOfCreatedAt);
        final String _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
        // Tag is built through its constructor with the six values in exactly this order; Word
        // below is filled through setters instead.
        _item = new Tag(_tmpId,_tmpDescription,_tmpCount,_tmpDeleted_at,_tmpCreated_at,_tmpUpdated_at);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query object run even if mapping a row throws, so
      // neither stays open.
      _cursor.close();
      _statement.release();
    }
  }

  // Lists the words linked to one tag whose deleted_at is NULL, ordered by stoney_word. The three
  // word reads below add further conditions to this same filter.
  @Override
  public List<Word> getWordsForTag(final int tagId) {
    // deleted_at IS NULL keeps only words with no value in that column; any stored value, of any
    // content, leaves the word out.
    final String _sql = "SELECT * FROM word INNER JOIN word_tag_join ON word.id=word_tag_join.wordId WHERE word_tag_join.tagId = ? AND word.deleted_at IS NULL ORDER BY word.stoney_word COLLATE NOCASE ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tagId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // These fourteen lookups, and the row mapping that follows, are repeated in all four word
      // reads, so a new column read into Word needs the same change in each of them.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEnglishWord = CursorUtil.getColumnIndexOrThrow(_cursor, "english_word");
      final int _cursorIndexOfStoneyWord = CursorUtil.getColumnIndexOrThrow(_cursor, "stoney_word");
      final int _cursorIndexOfOldLanguageWord = CursorUtil.getColumnIndexOrThrow(_cursor, "old_language_word");
      final int _cursorIndexOfExampleSentence = CursorUtil.getColumnIndexOrThrow(_cursor, "example_sentence");
      final int _cursorIndexOfLiteralTranslation = CursorUtil.getColumnIndexOrThrow(_cursor, "literal_translation");
      final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
      final int _cursorIndexOfAudioFile = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_file");
      final int _cursorIndexOfWordOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "word_of_day");
      final int _cursorIndexOfYouthSafe = CursorUtil.getColumnIndexOrThrow(_cursor, "youth_safe");
      final int _cursorIndexOfRestrictAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "restrict_access");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final List<Word> _result = new ArrayList<Word>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Word _item;
        // Word is created empty, and each column is then copied in through its setter.
        _item = new Word();
        final Integer _tmpId;
        // Here id is a nullable Integer, unlike Tag's int id, so a NULL id stays null on the Word.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpEnglish_word;
        _tmpEnglish_word = _cursor.getString(_cursorIndexOfEnglishWord);
        _item.setEnglish_word(_tmpEnglish_word);
        final String _tmpStoney_word;
        _tmpStoney_word = _cursor.getString(_cursorIndexOfStoneyWord);
        _item.setStoney_word(_tmpStoney_word);
        final String _tmpOld_language_word;
        _tmpOld_language_word = _cursor.getString(_cursorIndexOfOldLanguageWord);
        _item.setOld_language_word(_tmpOld_language_word);
        final String _tmpExample_sentence;
        _tmpExample_sentence = _cursor.getString(_cursorIndexOfExampleSentence);
        _item.setExample_sentence(_tmpExample_sentence);
        final String _tmpLiteral_translation;
        _tmpLiteral_translation = _cursor.getString(_cursorIndexOfLiteralTranslation);
        _item.setLiteral_translation(_tmpLiteral_translation);
        final String _tmpPhoto;
        _tmpPhoto = _cursor.getString(_cursorIndexOfPhoto);
        _item.setPhoto(_tmpPhoto);
        final String _tmpAudio_file;
        _tmpAudio_file = _cursor.getString(_cursorIndexOfAudioFile);
        _item.setAudio_file(_tmpAudio_file);
        final Integer _tmpWord_of_day;
        // word_of_day, youth_safe and restrict_access are each checked for NULL, so a missing flag
        // stays null instead of becoming a number.
        if (_cursor.isNull(_cursorIndexOfWordOfDay)) {
          _tmpWord_of_day = null;
        } else {
          _tmpWord_of_day = _cursor.getInt(_cursorIndexOfWordOfDay);
        }
        _item.setWord_of_day(_tmpWord_of_day);
        final Integer _tmpYouth_safe;
        if (_cursor.isNull(_cursorIndexOfYouthSafe)) {
          _tmpYouth_safe = null;
        } else {
          _tmpYouth_safe = _cursor.getInt(_cursorIndexOfYouthSafe);
        }
        _item.setYouth_safe(_tmpYouth_safe);
        final Integer _tmpRestrict_access;
        if (_cursor.isNull(_cursorIndexOfRestrictAccess)) {
          _tmpRestrict_access = null;
        } else {
          _tmpRestrict_access = _cursor.getInt(_cursorIndexOfRestrictAccess);
        }
        _item.setRestrict_access(_tmpRestrict_access);
        final String _tmpDeleted_at;
        _tmpDeleted_at = _cursor.getString(_cursorIndexOfDeletedAt);
        _item.setDeleted_at(_tmpDeleted_at);
        final String _tmpCreated_at;
        _tmpCreated_at = _cursor.getString(_cursorIndexOfCreatedAt);
        _item.setCreated_at(_tmpCreated_at);
        final String _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
        _item.setUpdated_at(_tmpUpdated_at);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on every exit path, including an exception from a column lookup, so the borrowed
      // query object is always returned.
      _cursor.close();
      _statement.release();
    }
  }

  // Same joins, ordering and mapping as getWordsForTag, but it also keeps only words whose
  // restrict_access is exactly 0.
  @Override
  public List<Word> getFreeAccessWordsForTag(final int tagId) {
    // In SQL, restrict_access=0 is not true for NULL. A word with a NULL restrict_access is
    // therefore left out, along with words where it is 1 or any other non-zero value.
    final String _sql = "SELECT * FROM word INNER JOIN word_tag_join ON word.id=word_tag_join.wordId WHERE word_tag_join.tagId = ? AND word.deleted_at IS NULL AND word.restrict_access=0 ORDER BY word.stoney_word COLLATE NOCASE ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tagId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEnglishWord = CursorUtil.getColumnIndexOrThrow(_cursor, "english_word");
      final int _cursorIndexOfStoneyWord = CursorUtil.getColumnIndexOrThrow(_cursor, "stoney_word");
      final int _cursorIndexOfOldLanguageWord = CursorUtil.getColumnIndexOrThrow(_cursor, "old_language_word");
      final int _cursorIndexOfExampleSentence = CursorUtil.getColumnIndexOrThrow(_cursor, "example_sentence");
      final int _cursorIndexOfLiteralTranslation = CursorUtil.getColumnIndexOrThrow(_cursor, "literal_translation");
      final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
      final int _cursorIndexOfAudioFile = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_file");
      final int _cursorIndexOfWordOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "word_of_day");
      final int _cursorIndexOfYouthSafe = CursorUtil.getColumnIndexOrThrow(_cursor, "youth_safe");
      final int _cursorIndexOfRestrictAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "restrict_access");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final List<Word> _result = new ArrayList<Word>(_cursor.getCount());
      // Every row here has restrict_access 0 because of the query filter, yet the mapping still
      // reads that column like the other word reads.
      while(_cursor.moveToNext()) {
        final Word _item;
        _item = new Word();
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpEnglish_word;
        _tmpEnglish_word = _cursor.getString(_cursorIndexOfEnglishWord);
        _item.setEnglish_word(_tmpEnglish_word);
        final String _tmpStoney_word;
        _tmpStoney_word = _cursor.getString(_cursorIndexOfStoneyWord);
        _item.setStoney_word(_tmpStoney_word);
        final String _tmpOld_language_word;
        _tmpOld_language_word = _cursor.getString(_cursorIndexOfOldLanguageWord);
        _item.setOld_language_word(_tmpOld_language_word);
        final String _tmpExample_sentence;
        _tmpExample_sentence = _cursor.getString(_cursorIndexOfExampleSentence);
        _item.setExample_sentence(_tmpExample_sentence);
        final String _tmpLiteral_translation;
        _tmpLiteral_translation = _cursor.getString(_cursorIndexOfLiteralTranslation);
        _item.setLiteral_translation(_tmpLiteral_translation);
        final String _tmpPhoto;
        _tmpPhoto = _cursor.getString(_cursorIndexOfPhoto);
        _item.setPhoto(_tmpPhoto);
        final String _tmpAudio_file;
        _tmpAudio_file = _cursor.getString(_cursorIndexOfAudioFile);
        _item.setAudio_file(_tmpAudio_file);
        final Integer _tmpWord_of_day;
        if (_cursor.isNull(_cursorIndexOfWordOfDay)) {
          _tmpWord_of_day = null;
        } else {
          _tmpWord_of_day = _cursor.getInt(_cursorIndexOfWordOfDay);
        }
        _item.setWord_of_day(_tmpWord_of_day);
        final Integer _tmpYouth_safe;
        if (_cursor.isNull(_cursorIndexOfYouthSafe)) {
          _tmpYouth_safe = null;
        } else {
          _tmpYouth_safe = _cursor.getInt(_cursorIndexOfYouthSafe);
        }
        _item.setYouth_safe(_tmpYouth_safe);
        final Integer _tmpRestrict_access;
        if (_cursor.isNull(_cursorIndexOfRestrictAccess)) {
          _tmpRestrict_access = null;
        } else {
          _tmpRestrict_access = _cursor.getInt(_cursorIndexOfRestrictAccess);
        }
        _item.setRestrict_access(_tmpRestrict_access);
        final String _tmpDeleted_at;
        _tmpDeleted_at = _cursor.getString(_cursorIndexOfDeletedAt);
        _item.setDeleted_at(_tmpDeleted_at);
        final String _tmpCreated_at;
        _tmpCreated_at = _cursor.getString(_cursorIndexOfCreatedAt);
        _item.setCreated_at(_tmpCreated_at);
        final String _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
        _item.setUpdated_at(_tmpUpdated_at);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The narrowest of the word reads: it keeps words linked to the tag that are not deleted, have
  // youth_safe equal to 1 and have restrict_access equal to 0.
  @Override
  public List<Word> getYouthSafeWordsForTag(final int tagId) {
    // Worked case: a word with youth_safe 1, restrict_access 0 and NULL deleted_at is returned. A
    // youth_safe of 2 or NULL drops it, and so does a NULL restrict_access. The order of the
    // conditions in the WHERE clause does not change which rows match.
    final String _sql = "SELECT * FROM word INNER JOIN word_tag_join ON word.id=word_tag_join.wordId WHERE word_tag_join.tagId = ? AND word.youth_safe=1 AND word.restrict_access=0 AND word.deleted_at IS NULL ORDER BY word.stoney_word COLLATE NOCASE ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tagId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEnglishWord = CursorUtil.getColumnIndexOrThrow(_cursor, "english_word");
      final int _cursorIndexOfStoneyWord = CursorUtil.getColumnIndexOrThrow(_cursor, "stoney_word");
      final int _cursorIndexOfOldLanguageWord = CursorUtil.getColumnIndexOrThrow(_cursor, "old_language_word");
      final int _cursorIndexOfExampleSentence = CursorUtil.getColumnIndexOrThrow(_cursor, "example_sentence");
      final int _cursorIndexOfLiteralTranslation = CursorUtil.getColumnIndexOrThrow(_cursor, "literal_translation");
      final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
      final int _cursorIndexOfAudioFile = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_file");
      final int _cursorIndexOfWordOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "word_of_day");
      final int _cursorIndexOfYouthSafe = CursorUtil.getColumnIndexOrThrow(_cursor, "youth_safe");
      final int _cursorIndexOfRestrictAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "restrict_access");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final List<Word> _result = new ArrayList<Word>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Word _item;
        _item = new Word();
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpEnglish_word;
        _tmpEnglish_word = _cursor.getString(_cursorIndexOfEnglishWord);
        _item.setEnglish_word(_tmpEnglish_word);
        final String _tmpStoney_word;
        _tmpStoney_word = _cursor.getString(_cursorIndexOfStoneyWord);
        _item.setStoney_word(_tmpStoney_word);
        final String _tmpOld_language_word;
        _tmpOld_language_word = _cursor.getString(_cursorIndexOfOldLanguageWord);
        _item.setOld_language_word(_tmpOld_language_word);
        final String _tmpExample_sentence;
        _tmpExample_sentence = _cursor.getString(_cursorIndexOfExampleSentence);
        _item.setExample_sentence(_tmpExample_sentence);
        final String _tmpLiteral_translation;
        _tmpLiteral_translation = _cursor.getString(_cursorIndexOfLiteralTranslation);
        _item.setLiteral_translation(_tmpLiteral_translation);
        final String _tmpPhoto;
        _tmpPhoto = _cursor.getString(_cursorIndexOfPhoto);
        _item.setPhoto(_tmpPhoto);
        final String _tmpAudio_file;
        _tmpAudio_file = _cursor.getString(_cursorIndexOfAudioFile);
        _item.setAudio_file(_tmpAudio_file);
        final Integer _tmpWord_of_day;
        if (_cursor.isNull(_cursorIndexOfWordOfDay)) {
          _tmpWord_of_day = null;
        } else {
          _tmpWord_of_day = _cursor.getInt(_cursorIndexOfWordOfDay);
        }
        _item.setWord_of_day(_tmpWord_of_day);
        final Integer _tmpYouth_safe;
        // Every returned row has youth_safe 1 because of the query, but the NULL check stays so
        // this mapping matches the other word reads.
        if (_cursor.isNull(_cursorIndexOfYouthSafe)) {
          _tmpYouth_safe = null;
        } else {
          _tmpYouth_safe = _cursor.getInt(_cursorIndexOfYouthSafe);
        }
        _item.setYouth_safe(_tmpYouth_safe);
        final Integer _tmpRestrict_access;
        if (_cursor.isNull(_cursorIndexOfRestrictAccess)) {
          _tmpRestrict_access = null;
        } else {
          _tmpRestrict_access = _cursor.getInt(_cursorIndexOfRestrictAccess);
        }
        _item.setRestrict_access(_tmpRestrict_access);
        final String _tmpDeleted_at;
        _tmpDeleted_at = _cursor.getString(_cursorIndexOfDeletedAt);
        _item.setDeleted_at(_tmpDeleted_at);
        final String _tmpCreated_at;
        _tmpCreated_at = _cursor.getString(_cursorIndexOfCreatedAt);
        _item.setCreated_at(_tmpCreated_at);
        final String _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
        _item.setUpdated_at(_tmpUpdated_at);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor before handing back the query object, on both normal return and
      // exception.
      _cursor.close();
      _statement.release();
    }
  }

  // Applies the same three conditions as getFreeAccessWordsForTag (tag match, restrict_access 0
  // and NULL deleted_at), only listed in a different order. For the same tagId, both methods
  // return the same rows.
  @Override
  public List<Word> getUnrestrictedWordsForTag(final int tagId) {
    // Words whose stoney_word values compare equal under NOCASE, such as 'Ab' and 'ab', have no
    // further sort key, so the query does not fix their order relative to each other.
    final String _sql = "SELECT * FROM word INNER JOIN word_tag_join ON word.id=word_tag_join.wordId WHERE word_tag_join.tagId = ? AND word.restrict_access=0 AND word.deleted_at IS NULL ORDER BY word.stoney_word COLLATE NOCASE ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tagId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEnglishWord = CursorUtil.getColumnIndexOrThrow(_cursor, "english_word");
      final int _cursorIndexOfStoneyWord = CursorUtil.getColumnIndexOrThrow(_cursor, "stoney_word");
      final int _cursorIndexOfOldLanguageWord = CursorUtil.getColumnIndexOrThrow(_cursor, "old_language_word");
      final int _cursorIndexOfExampleSentence = CursorUtil.getColumnIndexOrThrow(_cursor, "example_sentence");
      final int _cursorIndexOfLiteralTranslation = CursorUtil.getColumnIndexOrThrow(_cursor, "literal_translation");
      final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
      final int _cursorIndexOfAudioFile = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_file");
      final int _cursorIndexOfWordOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "word_of_day");
      final int _cursorIndexOfYouthSafe = CursorUtil.getColumnIndexOrThrow(_cursor, "youth_safe");
      final int _cursorIndexOfRestrictAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "restrict_access");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      // Sized from the cursor's row count, as in the other reads, so a tag with no matching words
      // returns an empty list.
      final List<Word> _result = new ArrayList<Word>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Word _item;
        _item = new Word();
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpEnglish_word;
        _tmpEnglish_word = _cursor.getString(_cursorIndexOfEnglishWord);
        _item.setEnglish_word(_tmpEnglish_word);
        final String _tmpStoney_word;
        _tmpStoney_word = _cursor.getString(_cursorIndexOfStoneyWord);
        _item.setStoney_word(_tmpStoney_word);
        final String _tmpOld_language_word;
        _tmpOld_language_word = _cursor.getString(_cursorIndexOfOldLanguageWord);
        _item.setOld_language_word(_tmpOld_language_word);
        final String _tmpExample_sentence;
        _tmpExample_sentence = _cursor.getString(_cursorIndexOfExampleSentence);
        _item.setExample_sentence(_tmpExample_sentence);
        final String _tmpLiteral_translation;
        _tmpLiteral_translation = _cursor.getString(_cursorIndexOfLiteralTranslation);
        _item.setLiteral_translation(_tmpLiteral_translation);
        final String _tmpPhoto;
        _tmpPhoto = _cursor.getString(_cursorIndexOfPhoto);
        _item.setPhoto(_tmpPhoto);
        final String _tmpAudio_file;
        _tmpAudio_file = _cursor.getString(_cursorIndexOfAudioFile);
        _item.setAudio_file(_tmpAudio_file);
        final Integer _tmpWord_of_day;
        if (_cursor.isNull(_cursorIndexOfWordOfDay)) {
          _tmpWord_of_day = null;
        } else {
          _tmpWord_of_day = _cursor.getInt(_cursorIndexOfWordOfDay);
        }
        _item.setWord_of_day(_tmpWord_of_day);
        final Integer _tmpYouth_safe;
        if (_cursor.isNull(_cursorIndexOfYouthSafe)) {
          _tmpYouth_safe = null;
        } else {
          _tmpYouth_safe = _cursor.getInt(_cursorIndexOfYouthSafe);
        }
        _item.setYouth_safe(_tmpYouth_safe);
        final Integer _tmpRestrict_access;
        if (_cursor.isNull(_cursorIndexOfRestrictAccess)) {
          _tmpRestrict_access = null;
        } else {
          _tmpRestrict_access = _cursor.getInt(_cursorIndexOfRestrictAccess);
        }
        _item.setRestrict_access(_tmpRestrict_access);
        final String _tmpDeleted_at;
        _tmpDeleted_at = _cursor.getString(_cursorIndexOfDeletedAt);
        _item.setDeleted_at(_tmpDeleted_at);
        final String _tmpCreated_at;
        _tmpCreated_at = _cursor.getString(_cursorIndexOfCreatedAt);
        _item.setCreated_at(_tmpCreated_at);
        final String _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
        _item.setUpdated_at(_tmpUpdated_at);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on every exit path, so the cursor is closed and the borrowed query object is returned
      // even if mapping fails midway.
      _cursor.close();
      _statement.release();
    }
  }
}
