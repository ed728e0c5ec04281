/*
 * Starts the app's two Firebase services under Robolectric with hand-built intents and checks what
 * each writes to the log under its class name as tag. The messaging intent carries a sender, one
 * data field and a notification body under the gcm.notification key, while the instance-id intent
 * carries only its action.
 */
package ru.telvolin.mtscashback.data;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import ru.telvolin.mtscashback.services.IDFirebaseService;
import ru.telvolin.mtscashback.services.NotificationFirebaseService;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

  private static List<String> logs(String tag) {
    // ShadowLog records android.util.Log calls; this keeps the messages for one tag in call order.
    List<String> messages = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      messages.add(item.msg);
    }
    return messages;
  }

  @Test
  public void theServicesLogAMessageAndATokenRefresh() {
    Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
        .putExtra("from", "123456")
        .putExtra("screen", "catalog")
        .putExtra("gcm.notification.body", "Новый кешбэк");
    // create followed by startCommand delivers the intent to the service as it would reach a
    // started service.
    Robolectric.buildService(NotificationFirebaseService.class, message).create().startCommand(0, 1);
    Robolectric.buildService(IDFirebaseService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
        .create().startCommand(0, 1);

    // Only "screen" appears in the data payload; the sender and the gcm.notification body are each
    // logged on their own line.
    assertEquals(List.of("From: 123456", "Message data payload: {screen=catalog}",
        "Message Notification Body: Новый кешбэк"), logs("NotificationFirebaseService"));
    assertEquals(List.of("Refreshed token received: true"), logs("IDFirebaseService"));
  }
}
