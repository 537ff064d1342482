/*
 * Each test adds a new BHaystackMessageQueue under the connected network. It blocks the queue's
 * worker with a gated message, so later enqueues stay pending and their counts and dump can be
 * checked. Opening the gate then lets the order of execution show up in ran.
 */
package com.galvito.haystack.util;

import static com.galvito.haystack.TestStation.*;
import static org.junit.Assert.*;

import com.galvito.haystack.message.AbstractMessage;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

/** J10: a HaystackMessageQueue under the example network, fed util.Messages. */
public class MessageQueueTest
{
  /**
   * Worker threads append while the test thread reads, hence the synchronized list. JUnit makes a
   * new instance for each test, so every test starts from an empty list.
   */
  private final List<String> ran = Collections.synchronizedList(new ArrayList<>());

  /** Records its key when run; a gated one waits until its gate opens. */
  class Msg extends AbstractMessage
  {
    final String key;
    final boolean urgent;
    /**
     * started tells hold that the message is executing, no longer pending.
     */
    final CountDownLatch started = new CountDownLatch(1), gate;

    Msg(String key, boolean urgent) { this(key, urgent, null); }
    Msg(String key, boolean urgent, CountDownLatch gate) { this.key = key; this.urgent = urgent; this.gate = gate; }

    public void execute()
    {
      started.countDown();
      // An interrupt is swallowed, and the message still records its key.
      try { if (gate != null) gate.await(); } catch (InterruptedException e) { }
      // run on the driver's pool, else the order checks fail
      ran.add(Thread.currentThread().getName().startsWith("Haystack Worker") ? key : "elsewhere " + key);
    }
    public String getCoalesceKey() { return key; }
    public boolean isUrgent() { return urgent; }
  }

  /**
   * Static so that child names stay unique across tests, since all of them share one station
   * network.
   */
  private static int count;

  private BHaystackMessageQueue queue()
  {
    BHaystackMessageQueue q = new BHaystackMessageQueue();
    connectedNetwork().add("MessageQueue" + count++, q);
    return q;
  }

  /** Enqueues a message that holds the queue until the returned gate opens. */
  private CountDownLatch hold(BHaystackMessageQueue q, String key) throws Exception
  {
    CountDownLatch gate = new CountDownLatch(1);
    Msg m = new Msg(key, false, gate);
    q.enqueue(m);
    // Once the held message is running, it is out of the pending counts and everything after it
    // waits.
    m.started.await();
    return gate;
  }

  @Test
  public void urgentRunFirstAndRepeatsCoalesce() throws Exception
  {
    BHaystackMessageQueue q = queue();
    CountDownLatch gate = hold(q, "hold");
    q.enqueue(new Msg("n1", false));
    q.enqueue(new Msg("n1", false));
    q.enqueue(new Msg("u1", true));
    q.enqueue(new Msg("u1", true));
    q.enqueue(new Msg("n2", false));
    q.enqueue(new Msg("u1", false)); // its key is pending as urgent: dropped
    // n1 twice coalesces to one, and n2 makes 2 normal. u1 twice makes 1 urgent, and the normal u1
    // is dropped.
    assertEquals(2, q.getNormalMessages());
    assertEquals(1, q.getUrgentMessages());
    gate.countDown();
    waitFor("queue drained", () -> ran.size() == 4);
    // hold was already running. After it the urgent u1 runs, then the normals in enqueue order.
    assertEquals(Arrays.asList("hold", "u1", "n1", "n2"), ran);
    assertEquals(0, q.getNormalMessages() + q.getUrgentMessages());
  }

  @Test
  public void dumpUrgentToNormalAndClear() throws Exception
  {
    BHaystackMessageQueue q = queue();
    CountDownLatch gate = hold(q, "hold");
    q.enqueue(new Msg("n1", false));
    q.enqueue(new Msg("u1", true));
    q.enqueue(new Msg("u2", true));

    PrintStream out = System.out;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    System.setOut(new PrintStream(b, true));
    // dump prints to System.out, so the stream is swapped out and restored even if dump throws.
    try { q.dump(); } finally { System.setOut(out); }
    assertTrue(b.toString(), b.toString().replace("\r", "").contains(
        "Urgent message queue:\nMsg u1\nMsg u2\nNormal message queue:\nMsg n1\n"));

    // The urgent messages move behind the pending normal ones, which gives n1, u1, u2 below.
    q.urgentToNormal();
    assertEquals(0, q.getUrgentMessages());
    assertEquals(3, q.getNormalMessages());
    gate.countDown();
    waitFor("queue drained", () -> ran.size() == 4);
    assertEquals(Arrays.asList("hold", "n1", "u1", "u2"), ran);

    gate = hold(q, "hold2");
    q.enqueue(new Msg("n3", false));
    q.enqueue(new Msg("u3", true));
    // clear drops only the pending n3 and u3. hold2 is already executing, so it still finishes,
    // and later enqueues run.
    q.clear();
    assertEquals(0, q.getNormalMessages() + q.getUrgentMessages());
    gate.countDown();
    q.enqueue(new Msg("after", false));
    waitFor("later message run", () -> ran.contains("after"));
    assertEquals(Arrays.asList("hold2", "after"), ran.subList(4, ran.size()));

    // a queue outside a running station ignores messages
    BHaystackMessageQueue idle = new BHaystackMessageQueue();
    // Not under a started station, so enqueue keeps nothing.
    idle.enqueue(new Msg("x", true));
    assertEquals(0, idle.getUrgentMessages());
  }
}
