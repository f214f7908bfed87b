/*
 * ActionRunner holds one `kind` code and one untyped `payload`, and each interface method picks
 * its behaviour from `kind` and casts `payload` to whatever that branch needs. b() runs
 * transactional database work (reading dropped-event counts, purging events older than a cutoff,
 * or clearing drop counts and stamping the upload time), or otherwise walks a list of items. c()
 * checks a completed task's result, and e() reacts to task completion. send() POSTs a gzipped JSON
 * batch and turns each outcome into a status object. The caller must pair the kind with a payload
 * of the matching type, because a mismatch fails at the cast.
 */
package app.transport

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import app.coroutine.q_2
import com.google.firebase.messaging.a0_2
import com.google.firebase.messaging.k0_2
import com.google.firebase.messaging.m0_2
import e4.n_2
import i0.b1_2
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.ScheduledFuture
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * The valid pairs of kind and payload are fixed by the branches below: kinds 7 and 8 take m4.i for
 * b(), kind 9 takes l4.j_2, kind 1 takes a String for c(), kinds 3 and 4 take an Intent or m0_2
 * for e(), and send() needs d4.c_2.
 */
class ActionRunner(
    val kind: Int,
    val payload: Any?,
) : e.b_2, m5.a_2, m5.d_2, n4.b_2, q5.c_2 {

    override
    /**
     * The payload's value is cast to a one-argument function and receives o unchanged;
     * ConfigLambda builds kind 0 instances just to route results through here.
     */
    fun a(o: Any?) {
        ((payload as b1_2).value as (Any?) -> Any?).invoke(o)
    }

    override
    /**
     * Only kinds 7, 8 and 9 have their own branch; every other kind falls through to the branch
     * that expects an a0_2 payload.
     */
    fun b(): Any? = when (kind) {
        7 -> {
            val store = payload as m4.i
            // forces class initialization
            i4.a_2.e
            // The builder's fields are set before the row callback k4.a_2 receives it together
            // with the map.
            val builder = a0_2()
            builder.e = null
            builder.f = ArrayList<Any?>()
            builder.g = null
            builder.d = ""
            val map = HashMap<Any?, Any?>()
            val database = store.b()
            // endTransaction sits in finally, so it runs even when the query or callback throws;
            // in that case setTransactionSuccessful is skipped and nothing is committed.
            database.beginTransaction()
            try {
                // Each row of (log_source, reason, events_dropped_count) goes to m4.i.y with the
                // callback; its result is returned only after the commit succeeds.
                val metrics = m4.i.y(
                    database.rawQuery(
                        "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                        arrayOf<String>()
                    ),
                    k4.a_2(store, map, builder, 3)
                ) as i4.a_2
                database.setTransactionSuccessful()
                metrics
            } finally {
                database.endTransaction()
            }
        }
        8 -> {
            val store = payload as m4.i
            // Events older than this cutoff are discarded; e.g. if store.e.b() gives 1,000,000 and
            // store.g.d is 600,000, rows with timestamp_ms below 400,000 are counted and deleted.
            val cutoff = store.e.b() - store.g.d
            val database = store.b()
            database.beginTransaction()
            try {
                val args = arrayOf(cutoff.toString())
                // Counting per transport_name before deleting lets each group's loss be reported
                // to store.o as MESSAGE_TOO_OLD before its rows disappear.
                val cursor = database.rawQuery(
                    "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                    args
                )
                try {
                    while (cursor.moveToNext()) {
                        val count = cursor.getInt(0)
                        val transportName = cursor.getString(1)
                        store.o(count, i4.c_2.MESSAGE_TOO_OLD, transportName)
                    }
                } finally {
                    // The cursor is closed even if store.o throws midway through the rows.
                    cursor.close()
                }
                // The same args array and the open transaction make the delete hit exactly the
                // rows just counted; the deleted row count is the branch's result.
                val deleted = database.delete("events", "timestamp_ms < ?", args)
                database.setTransactionSuccessful()
                deleted
            } finally {
                database.endTransaction()
            }
        }
        9 -> {
            val store = (payload as l4.j_2).i as m4.i
            val database = store.b()
            database.beginTransaction()
            try {
                // The clear and the timestamp update commit together or not at all, so drop counts
                // are never emptied without the new upload time being recorded.
                database.compileStatement("DELETE FROM log_event_dropped").execute()
                database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.e.b())
                    .execute()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
            null
        }
        else -> {
            val holder = payload as a0_2
            // For each item yielded by k(q_2(19)), C is called on holder.f with the fixed
            // arguments 1 and false.
            for (context in (holder.e as m4.i).k(q_2(19)) as Iterable<f4.i>) {
                (holder.f as a7.f_2).C(context, 1, false)
            }
            null
        }
    }

    @Throws(IOException::class, ExecutionException::class)
    override
    fun c(task: m5.i): Any? = when (kind) {
        1 -> {
            val expected = payload as String
            // Kind 1 wraps the task's failure from c() in ExecutionException when f() reports the
            // task did not succeed.
            if (!task.f()) {
                throw ExecutionException(task.c())
            }
            // The result must be non-empty and end with the expected string; e.g. expected "abc"
            // accepts "xyzabc" but rejects "abcx". The expected value, not the result, is
            // returned.
            val result = task.d() as String?
            if (TextUtils.isEmpty(result) || !result!!.endsWith(expected)) {
                throw ExecutionException(IllegalArgumentException("Unexpected Error: FID NOT matching!"))
            }
            expected
        }
        else -> {
            val pending = task as m5.q_2
            // The checks run under pending.a in this order: incomplete gives
            // IllegalStateException, canceled gives CancellationException, an IOException failure
            // is rethrown as is, any other failure is wrapped in m5.g_2, and only then is
            // pending.e read.
            val response = synchronized(pending.a) {
                if (!pending.c) {
                    throw IllegalStateException("Task is not yet complete")
                }
                if (pending.d) {
                    throw CancellationException("Task is already canceled.")
                }
                if (IOException::class.java.isInstance(pending.f)) {
                    throw IOException::class.java.cast(pending.f)
                }
                val failure = pending.f
                if (failure != null) {
                    throw m5.g_2(failure)
                }
                pending.e
            }
            val bundle = response as Bundle?
            if (bundle == null) {
                throw IOException("SERVICE_NOT_AVAILABLE")
            }
            // registration_id wins over unregistered. The error key is read only when both are
            // missing: "RST" becomes INSTANCE_ID_RESET, any other error text is thrown as is, and
            // no error at all logs the bundle with a stack trace and throws SERVICE_NOT_AVAILABLE.
            var value = bundle.getString("registration_id")
            if (value == null) {
                value = bundle.getString("unregistered")
                if (value == null) {
                    val error = bundle.getString("error")
                    if ("RST" == error) {
                        throw IOException("INSTANCE_ID_RESET")
                    }
                    if (error != null) {
                        throw IOException(error)
                    }
                    Log.w("FirebaseMessaging", "Unexpected response: " + bundle, Throwable())
                    throw IOException("SERVICE_NOT_AVAILABLE")
                }
            }
            value
        }
    }

    override
    /**
     * Every kind returns the payload, and the container argument is not used.
     */
    fun d(container: androidx.lifecycle.b1_2?): Any? = payload

    override fun e(task: m5.i?) {
        // The task argument is ignored. Only the kind decides the action, and the fallback cancels
        // the future without interrupting it if it is already running.
        when (kind) {
            3 -> k0_2.b(payload as Intent)
            4 -> (payload as m0_2).b.c(null)
            else -> (payload as ScheduledFuture<*>).cancel(false)
        }
    }

    @Throws(IOException::class)
    fun send(request: a7.f_2): d4.b_2 {
        val backend = payload as d4.c_2
        val url = request.e as URL
        val tag = "TRuntime." + "CctTransportBackend"
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format("Making request to: %s", url))
        }
        // Redirects are not followed automatically, so 301, 302 and 307 reach the status check
        // below and go back to the caller with their Location.
        val connection = url.openConnection() as HttpURLConnection
        connection.connectTimeout = 30_000
        connection.readTimeout = backend.g
        connection.doOutput = true
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/")
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        // The API key header is sent only when request.g is non-null.
        val apiKey = request.g as String?
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        try {
            // The nested use blocks close the gzip stream before the connection stream, so the
            // gzip trailer is written. The writer is flushed explicitly first so buffered JSON
            // reaches the gzip stream.
            connection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { gzipOutputStream ->
                    val dataEncoder = backend.a
                    val batch = request.f as e4.i
                    val writer = BufferedWriter(OutputStreamWriter(gzipOutputStream))
                    val encoderConfig = dataEncoder.e as x5.d_2
                    val encoder = x5.e_2(
                        writer,
                        encoderConfig.a,
                        encoderConfig.b,
                        encoderConfig.c,
                        encoderConfig.d
                    )
                    encoder.f(batch)
                    encoder.h()
                    encoder.b.flush()
                }
            }
        } catch (ex: ConnectException) {
            c5.a_2.q("CctTransportBackend", "Couldn't open connection, returning with 500", ex)
            return d4.b_2(500, null, 0L)
        } catch (ex: UnknownHostException) {
            c5.a_2.q("CctTransportBackend", "Couldn't open connection, returning with 500", ex)
            return d4.b_2(500, null, 0L)
        } catch (ex: v5.b_2) {
            c5.a_2.q("CctTransportBackend", "Couldn't encode request, returning with 400", ex)
            return d4.b_2(400, null, 0L)
        } catch (ex: IOException) {
            c5.a_2.q("CctTransportBackend", "Couldn't encode request, returning with 400", ex)
            return d4.b_2(400, null, 0L)
        }
        // The status is read only after the body is written. An IOException thrown here is not
        // caught and propagates from send().
        val responseCode = connection.responseCode
        val statusTag = "TRuntime." + "CctTransportBackend"
        if (Log.isLoggable(statusTag, Log.INFO)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode))
        }
        c5.a_2.n("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"))
        c5.a_2.n(
            "CctTransportBackend",
            "Content-Encoding: %s",
            connection.getHeaderField("Content-Encoding")
        )
        // Redirect results carry the Location URL and a zero third value; any other non-200 code
        // carries only the code.
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            return d4.b_2(
                responseCode,
                URL(connection.getHeaderField("Location")),
                0L
            )
        }
        if (responseCode != 200) {
            return d4.b_2(responseCode, null, 0L)
        }
        return connection.inputStream.use { inputStream ->
            val responseStream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                GZIPInputStream(inputStream)
            } else {
                inputStream
            }
            responseStream.use {
                // n_2.a parses the body, and its field a becomes the third value of the successful
                // result.
                val nextRequestMillis = n_2.a(BufferedReader(InputStreamReader(it))).a
                d4.b_2(responseCode, null, nextRequestMillis)
            }
        }
    }

    fun unregisterAll() {
        // The payload is compared by equality against the entries in s0.m_2.g under the lock on
        // s0.m_2.b.
        val observer = payload as Function2<*, *, *>
        synchronized(s0.m_2.b) {
            val observers = s0.m_2.g as Iterable<Any?>
            // The list is copied rather than mutated, and s0.m_2.g is replaced at the end; e.g.
            // removing A from [A, B, A] yields [B, A]. The initial capacity uses the size when the
            // list is a Collection, else 10.
            val remaining = ArrayList<Any?>(if (observers is Collection<*>) observers.size else 10)
            // drops only the first matching entry
            var removed = false
            for (item in observers) {
                if (!removed && item == observer) {
                    removed = true
                    continue
                } else {
                    remaining.add(item)
                }
            }
            s0.m_2.g = remaining
        }
    }
}
