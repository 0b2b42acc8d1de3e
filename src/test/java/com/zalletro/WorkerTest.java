/*
 * Checks the worker's scheduling through WorkerBinding under Robolectric. Queued jobs start in
 * priority order, and a cancelled job's result never reaches onFinish. Unbinding discards the
 * running and waiting jobs of that binding while another binding's job still runs, and a job
 * queued before the connection is held until it is made. An RPC error reply and a bad HTTP status
 * both end in onFail. Each test fills the worker with jobs that block on a latch, queues more
 * behind them, releases the latches and then reads the order of the entries appended to mEvents.
 */
package com.zalletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalletro.worker.WorkerBinding;
import com.zalletro.worker.WorkerJob;
import com.zalletro.worker.WorkerPriority;
import com.zalletro.worker.api.RPCRequest;
import com.zalletro.worker.http.RequestCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that every request rests on: the worker's queue and the RPC replies. */
@RunWith(RobolectricTestRunner.class)
public class WorkerTest extends Host {

    /**
     * Worker threads append here while the test thread reads, hence the synchronized list; it
     * holds the run and finish entries of every job in the order they happen.
     */
    private final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());

    /** A job that records its run and its outcome, and blocks its worker until released. */
    private class Job implements WorkerJob {
        final String mName;
        final WorkerPriority mPriority;
        /**
         * run() waits on mRelease, so a blocking job keeps its worker slot until the test counts
         * it down; mRunning opens once run() starts, letting the test wait until a worker thread
         * has taken the job.
         */
        final CountDownLatch mRelease = new CountDownLatch(1);
        final CountDownLatch mRunning = new CountDownLatch(1);

        Job(String name, WorkerPriority priority, boolean blocks) {
            mName = name;
            mPriority = priority;
            if (!blocks) {
                mRelease.countDown();
            }
        }

        /**
         * Returning the name makes onFinish log "finish <name>", so a run entry without a matching
         * finish entry means the result was dropped after the job ran.
         */
        public Object run() throws Exception {
            mEvents.add("run " + mName);
            mRunning.countDown();
            mRelease.await();
            return mName;
        }

        public void onFinish(Object value) {
            mEvents.add("finish " + value);
        }

        public void onFail(Throwable error) {
            mEvents.add("fail " + error.getMessage());
        }

        public WorkerPriority getPriority() {
            return mPriority;
        }

        public WorkerJob asWorkerJob() {
            return this;
        }
    }

    private WorkerBinding bound() throws InterruptedException {
        WorkerBinding binding = new WorkerBinding();
        binding.bind(RuntimeEnvironment.getApplication());
        waitFor(() -> true);
        return binding;
    }

    /**
     * Copying first takes a snapshot under the list's lock, so worker threads that are still
     * appending cannot break the iteration; for [run a, run high, finish a] and the name high it
     * gives [high].
     */
    private List<String> runs(String... names) {
        List<String> runs = new ArrayList<String>();
        for (String event : new ArrayList<String>(mEvents)) {
            for (String name : names) {
                if (event.equals("run " + name)) {
                    runs.add(name);
                }
            }
        }
        return runs;
    }

    @Test
    public void higherPriorityRunsFirstAndACancelledResultIsDropped() throws Exception {
        WorkerBinding binding = bound();
        Job[] blockers = {new Job("a", WorkerPriority.HIGH, true), new Job("b", WorkerPriority.HIGH, true),
                new Job("c", WorkerPriority.HIGH, true)};
        int[] ids = new int[3];
        // Waiting for each blocker to start before queuing the next leaves three jobs running at
        // once; the test relies on this taking every slot, so the three jobs below wait in the
        // queue together.
        for (int i = 0; i < 3; i++) {
            ids[i] = binding.enqueueJob(blockers[i]);
            blockers[i].mRunning.await();
        }
        binding.enqueueJob(new Job("low", WorkerPriority.LOW, false));
        binding.enqueueJob(new Job("high", WorkerPriority.HIGH, false));
        binding.enqueueJob(new Job("normal", WorkerPriority.NORMAL, false));
        // Releasing only a frees one slot, which takes the waiting jobs one at a time, so their
        // run order is the queue's order even though low was queued first.
        blockers[0].mRelease.countDown();
        waitFor(() -> mEvents.contains("finish low"));
        assertEquals("[high, normal, low]", runs("low", "high", "normal").toString());

        // b is cancelled while already running: its run() still returns once released, so only its
        // onFinish can be checked.
        binding.cancelJob(ids[1]);
        blockers[1].mRelease.countDown();
        blockers[2].mRelease.countDown();
        waitFor(() -> mEvents.contains("finish c"));
        Thread.sleep(100);
        waitFor(() -> true);
        assertFalse(mEvents.contains("finish b"));
    }

    @Test
    public void unbindingDropsTheRunningAndQueuedJobsOfThatBindingOnly() throws Exception {
        WorkerBinding binding = bound();
        WorkerBinding other = bound();
        Job[] running = {new Job("a", WorkerPriority.HIGH, true), new Job("b", WorkerPriority.HIGH, true),
                new Job("c", WorkerPriority.HIGH, true)};
        for (Job job : running) {
            binding.enqueueJob(job);
            job.mRunning.await();
        }
        binding.enqueueJob(new Job("queued", WorkerPriority.NORMAL, false));
        other.enqueueJob(new Job("other", WorkerPriority.LOW, false));
        binding.unbind();
        for (Job job : running) {
            job.mRelease.countDown();
        }
        waitFor(() -> mEvents.contains("finish other"));
        Thread.sleep(100);
        waitFor(() -> true);
        // a, b and c ran but never finished after the unbind, queued never ran, and other, from
        // the second binding, ran and finished.
        assertEquals("[run a, run b, run c, run other, finish other]", mEvents.toString());
    }

    @Test
    public void aJobQueuedBeforeTheServiceConnectsRunsOnceItConnects() throws Exception {
        WorkerBinding binding = new WorkerBinding();
        binding.bind(RuntimeEnvironment.getApplication());
        binding.enqueueJob(new Job("early", WorkerPriority.NORMAL, false));
        // Nothing has run before the connection is made; the wait below still expects the finish,
        // so the job was held, not dropped.
        Thread.sleep(100);
        assertTrue(mEvents.isEmpty());
        waitFor(() -> mEvents.contains("finish early"));
    }

    @Test
    public void anErrorReplyAndABadStatusBothFail() throws Exception {
        WorkerBinding binding = bound();
        RequestCallback callback = new RequestCallback() {
            public Object onResponseInThreadContext(Object response) {
                return response;
            }

            public void onFinish(Object response) {
                mEvents.add("finish");
            }

            public void onFail(Throwable error) {
                mEvents.add("fail " + error.getMessage());
            }
        };
        RPCRequest request = new RPCRequest("getAvailableArtists", null);
        request.setCallback(callback);
        binding.enqueueJob(request);
        waitFor(() -> mEvents.size() == 1);

        // A different path makes the second request fail on its HTTP status rather than on an
        // error in the reply.
        App.preferences().edit().putString(Constants.PREF_SERVER_URL, server.getUrl().replace("/rpc", "/elders")).commit();
        request = new RPCRequest("getAvailableArtists", null);
        request.setCallback(callback);
        binding.enqueueJob(request);
        waitFor(() -> mEvents.size() == 2);
        assertEquals("[fail Invalid API request, fail Er is een fout opgetreden. Probeer het nog een keer.]",
                mEvents.toString());
    }
}
