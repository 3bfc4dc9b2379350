/*
 * Runs one HTTP POST to the mail server per instance, each on its own max-priority thread. Each
 * static factory records a request type and its data, starts the thread and returns the client for
 * polling. run builds the URL query and form body for that type, adds the POP3 and version
 * parameters, reads the whole reply (unzipping it when asked) and then strips and records the
 * account status tag. Callers poll isRunning and read getResponse once it is false; response stays
 * null on any failure or when no config is set.
 */
package src;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import unnamed.UnzipInputStream;

public final class MailClient implements Runnable {
  /**
   * Shared by every client. Each constructor overwrites it, and handleResponse updates its mode
   * and raises alerts through it.
   */
  private static main app;
  /**
   * Selects both the URL action and the form body that run builds. Each factory sets it before the
   * thread starts.
   */
  private int requestType = 0;
  private String url;
  /**
   * When true, zipped=1 is sent and the reply stream is wrapped in UnzipInputStream. Only the
   * three fetch factories set it from the host.
   */
  private boolean zipped;
  /**
   * Account settings shared by all clients. run reads index 1 as the login, index 2 as the
   * password, and indexes 5 and 6 for the POP3 parameters; it does nothing while config is null.
   */
  private static String[] config = null;
  private String[] paramNames = null;
  private String[] paramValues = null;
  private String param = "";
  private Vector subscriptions;
  private String version = "";
  private boolean delete = false;
  private byte[] attachmentData;
  /**
   * Volatile because the request thread clears it while the caller polls it from another thread.
   */
  private volatile boolean running = true;
  private byte[] response = null;
  /**
   * Loaded once and reused for every new-mail alert.
   */
  private static Player sound = null;

  private MailClient(main host, String url) {
    app = host;
    this.url = url;
    zipped = false;
    paramNames = null;
    paramValues = null;
    version = app.getClientVersion();
  }

  private static void startThread(MailClient client) {
    Thread thread = new Thread(client);
    thread.setPriority(Thread.MAX_PRIORITY);
    thread.start();
  }

  public static void setConfig(String[] newConfig) {
    config = newConfig;
  }

  public static MailClient fetchMail(main host, String url) {
    MailClient client = new MailClient(host, url);
    client.requestType = 5;
    // app is read only after the constructor has assigned it, so this flag comes from the host
    // just passed in.
    client.zipped = app.isZipped();
    startThread(client);
    return client;
  }

  public static MailClient fetchMailById(main host, String url, String param) {
    MailClient client = new MailClient(host, url);
    client.requestType = 15;
    client.param = param;
    client.zipped = app.isZipped();
    startThread(client);
    return client;
  }

  public static MailClient deleteMail(main host, String url, String param) {
    MailClient client = new MailClient(host, url);
    client.requestType = 6;
    client.param = param;
    startThread(client);
    return client;
  }

  public static MailClient sendMail(main host, String url, String[] names, String[] values) {
    MailClient client = new MailClient(host, url);
    client.requestType = 7;
    client.paramNames = names;
    client.paramValues = values;
    startThread(client);
    return client;
  }

  public static MailClient sendMailWithAttachment(main host, String url, String[] names, String[] values, byte[] attachmentData) {
    MailClient client = new MailClient(host, url);
    client.requestType = 3;
    client.paramNames = names;
    client.paramValues = values;
    client.attachmentData = attachmentData;
    startThread(client);
    return client;
  }

  public static MailClient setName(main host, String url, String[] names, String[] values) {
    MailClient client = new MailClient(host, url);
    client.requestType = 11;
    client.paramNames = names;
    client.paramValues = values;
    startThread(client);
    return client;
  }

  public static MailClient setPhone(main host, String url, String[] names, String[] values) {
    MailClient client = new MailClient(host, url);
    client.requestType = 20;
    client.paramNames = names;
    client.paramValues = values;
    startThread(client);
    return client;
  }

  /**
   * Sends only the login and password form, with no action parameter in the URL.
   */
  public static MailClient requestNoop(main host, String url, String[] names, String[] values, int flags) {
    MailClient client = new MailClient(host, url);
    client.requestType = 16;
    client.paramNames = null;
    client.paramValues = null;
    startThread(client);
    return client;
  }

  public static MailClient setRead(main host, String url, boolean delete, String param) {
    MailClient client = new MailClient(host, url);
    client.requestType = 12;
    client.param = param;
    client.delete = delete;
    startThread(client);
    return client;
  }

  public static MailClient fetchList(main host, String url) {
    MailClient client = new MailClient(host, url);
    client.requestType = 14;
    client.zipped = app.isZipped();
    startThread(client);
    return client;
  }

  public static MailClient fetchSubscriptions(main host, String url) {
    MailClient client = new MailClient(host, url);
    client.requestType = 17;
    startThread(client);
    return client;
  }

  public static MailClient setSubscriptions(main host, String url, String param, Vector subscriptions) {
    MailClient client = new MailClient(host, url);
    client.requestType = 18;
    client.param = param;
    client.subscriptions = subscriptions;
    startThread(client);
    return client;
  }

  public static MailClient checkNewMail(main host, String url) {
    MailClient client = new MailClient(host, url);
    client.requestType = 8;
    startThread(client);
    return client;
  }

  public static MailClient setSpamLevel(main host, String url, int level) {
    MailClient client = new MailClient(host, url);
    client.requestType = 9;
    client.param = "" + level;
    startThread(client);
    return client;
  }

  public final boolean isRunning() {
    return running;
  }

  /**
   * Clears the running flag, so isRunning reports false and getResponse returns whatever response
   * holds at that moment.
   */
  public final void cancel() {
    running = false;
  }

  /**
   * Returns null while the request is in progress, so a null result means either not finished or
   * failed. Use isRunning to tell the two apart.
   */
  public final byte[] getResponse() {
    if (running) {
      return null;
    }
    return response;
  }

  public final void run() {
    // Without config no request is made. response stays null, and running is cleared so pollers
    // stop.
    if (config == null) {
      running = false;
      return;
    }
    HttpConnection connection = null;
    OutputStream output = null;
    InputStream input = null;
    try {
      // Each type appends its own action to the query. Delete (6) adds only &delete=, with no
      // ?action part.
      if (requestType == 5) {
        url = url + "?action=getmail";
        if (zipped) {
          url = url + "&zipped=1";
        } else {
          url = url + "&zipped=0";
        }
      } else if (requestType == 15) {
        url = url + "?action=getbyid";
        url = url + "&id=" + param;
        if (zipped) {
          url = url + "&zipped=1";
        } else {
          url = url + "&zipped=0";
        }
      } else if (requestType == 14) {
        url = url + "?action=getlist";
        if (zipped) {
          url = url + "&zipped=1";
        } else {
          url = url + "&zipped=0";
        }
      } else if (requestType == 6) {
        url = url + "&delete=" + param;
      } else if (requestType == 12) {
        url = url + "?action=set_read";
        if (delete) {
          url = url + "&del=YES";
        } else {
          url = url + "&del=NO";
        }
        url = url + "&mail=" + param;
      } else if ((requestType == 7 || requestType == 3)) {
        url = url + "?action=sendmail";
        if (paramNames != null) {
          // Only the first name/value pair goes into the URL, unescaped. The topic and text at
          // indexes 1 and 2 go into the body.
          for (int i = 0; i < 1; i++) {
            url = url + "&";
            url = url + paramNames[i] + "=" + paramValues[i];
          }
        }
      } else if (requestType == 11) {
        url = url + "?action=set_name";
      } else if (requestType == 20) {
        url = url + "?action=set_phone";
      } else if (requestType == 16) {
        // no action parameter for this request
      } else if (requestType == 17) {
        url = url + "?action=getsubs";
      } else if (requestType == 18) {
        url = url + "?action=setsubs";
      } else if (requestType == 8) {
        url = url + "?action=new";
      } else if (requestType == 9) {
        url = url + "?action=spamsettings&level=" + param;
      }
      // POP3 parameters are sent only when config[5] and config[6] are both non-null and
      // non-empty. If either is missing, both are dropped.
      boolean noPop3 = false;
      if (config[5] == null) {
        noPop3 = true;
      }
      if (config[6] == null) {
        noPop3 = true;
      }
      if (config[5] != null && config[5].equals("")) {
        noPop3 = true;
      }
      if (config[6] != null && config[6].equals("")) {
        noPop3 = true;
      }
      String pop3Params = "";
      if (!noPop3) {
        pop3Params = "&p3srv=" + config[5] + "&p3log=" + config[6];
      }
      // Type 19 gets no POP3, version or channel parameters.
      if (requestType != 19) {
        url = url + pop3Params + "&version=" + version;
        if (app.distChannel != null && !app.distChannel.equals("")) {
          url = url + "&canDist=" + app.distChannel;
        }
      }
      connection = (HttpConnection) Connector.open(url);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Content-Type",
          "application/x-www-form-urlencoded");
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      // The URL-encoded login and password start every body except a send with attachments. That
      // case carries them as multipart fields instead.
      if (((requestType == 7 || requestType == 3) && app.attachmentCount > 0) == false) {
        body.write("login=".getBytes());
        body.write(IoUtils.toBytes(IoUtils.escapeParam(config[1])));
        body.write("&psw=".getBytes());
        body.write(IoUtils.toBytes(IoUtils.escapeParam(config[2])));
      }
      // With attachments the body becomes multipart/form-data. It holds login, psw, topic and text
      // parts, then one files[] part per attachment, and ends with the boundary followed by --.
      if (paramNames != null && (requestType == 7 || requestType == 3)) {
        if (app.attachmentCount > 0) {
          String formText;
          connection
              .setRequestProperty(
                  "Accept",
                  "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/x-shockwave-flash, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, application/x-icq, */*");
          connection
              .setRequestProperty("Content-Type",
                  "multipart/form-data; boundary=---------------------------7d6190313045c");
          connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
          connection.setRequestProperty("Connection", "Keep-Alive");
          connection.setRequestProperty("Cache-Control", "no-cache");
          formText = "-----------------------------7d6190313045c" + "\n";
          formText = formText + "Content-Disposition: form-data; name=\"login\"";
          formText = formText + "\n\n" + IoUtils.escapeParam(config[1]) + "\n";
          formText = formText + "-----------------------------7d6190313045c" + "\n";
          formText = formText + "Content-Disposition: form-data; name=\"psw\"";
          formText = formText + "\n\n" + IoUtils.escapeParam(config[2]) + "\n";
          formText = formText + "-----------------------------7d6190313045c" + "\n";
          formText = formText
              + "Content-Disposition: form-data; name=\"topic\"";
          formText = formText + "\n";
          formText = formText + "\n";
          formText = formText + IoUtils.escapeParam(paramValues[1]);
          formText = formText + ("\n");
          formText = formText
              + "-----------------------------7d6190313045c";
          formText = formText + ("\n");
          formText = formText
              + "Content-Disposition: form-data; name=\"text\"";
          formText = formText + ("\n");
          formText = formText + ("\n");
          formText = formText + paramValues[2];
          body.write(IoUtils.toBytes(formText));
          formText = "";
          for (int i = 0; i < app.attachmentCount; i++) {
            formText = formText + "\n";
            formText = formText
                + "-----------------------------7d6190313045c";
            formText = formText + "\n";
            formText = formText
                + "Content-Disposition: form-data; name=\"files[]\"; filename="
                + app.attachmentNames[i];
            formText = formText + ("\n");
            formText = formText
                + "Content-Type: image/pjpeg";
            formText = formText + ("\n");
            body.write((formText + "\n").getBytes());
            // FOTO marks the captured photo. Other entries are paths that FileLoader reads
            // straight into body; they are skipped when file access is unsupported. If reading the
            // photo fails, an error text is written in place of the image.
            if (app.attachmentUrls[i].equals("FOTO")) {
              try {
                body.write(app.getPhotoBytes());
              } catch (Exception e) {
                body.write(("error " + e).getBytes());
              }
            } else if (app.fileSupported) {
              FileLoader loader = new FileLoader(
                  app.attachmentUrls[i],
                  body);
              loader.load();
            }
            formText = "";
          }
          formText = formText + ("\n");
          body.write((formText + "-----------------------------7d6190313045c--")
              .getBytes());
        } else {
          // 38 and 61 are the ASCII codes for & and =, so this writes &name=escapedTopic using
          // index 1.
          body.write(38);
          body.write(paramNames[1].getBytes());
          body.write(61);
          byte[] encodedTopic = IoUtils.toBytes(IoUtils.escapeParam(paramValues[1]));
          body.write(encodedTopic);
          // Type 7 adds the text field from index 2, while type 3 writes attachmentData raw as the
          // text value.
          if (requestType == 7) {
            body.write(38);
            body.write(paramNames[2].getBytes());
            body.write(61);
            byte[] encodedText = IoUtils.toBytes(paramValues[2]);
            body.write(encodedText);
          } else if (requestType == 3) {
            body.write(38);
            body.write("text=".getBytes());
            body.write(attachmentData);
          }
          System.gc();
        }
      } else if (paramNames != null && requestType == 11) {
        body.write(38);
        body.write(paramNames[2].getBytes());
        body.write(61);
        byte[] encodedName = IoUtils.toBytes(IoUtils.escapeParam(paramValues[2]));
        body.write(encodedName);
      } else if (paramNames != null && requestType == 20) {
        body.write(38);
        body.write(paramNames[2].getBytes());
        body.write(61);
        String encodedPhone = IoUtils.escapeParam(paramValues[2]);
        body.write(encodedPhone.getBytes());
        System.gc();
      } else if (requestType == 18) {
        body.write(38);
        body.write("id".getBytes());
        body.write(61);
        body.write(param.getBytes());
        System.gc();
        for (int i = 0; i < subscriptions.size(); i++) {
          body.write(38);
          body.write("subs[]=".getBytes());
          body.write(((String) subscriptions.elementAt(i)).getBytes());
        }
      } else if (requestType == 19) {
        body.write(38);
        body.write(paramNames[0].getBytes());
        body.write(61);
        byte[] encodedLogin = IoUtils.toBytes(paramValues[0]);
        body.write(encodedLogin);
        body.write(38);
        body.write(paramNames[1].getBytes());
        body.write(61);
        byte[] encodedPassword = IoUtils.toBytes(paramValues[1]);
        body.write(encodedPassword);
        body.write(38);
        body.write(paramNames[2].getBytes());
        body.write(61);
        byte[] encodedEmail = IoUtils.toBytes(paramValues[2]);
        body.write(encodedEmail);
        System.gc();
      }
      byte[] requestBytes = body.toByteArray();
      body.close();
      System.gc();
      // Content-Length comes from the finished byte array, so the whole body is built in memory
      // before the output stream is opened.
      String contentLength = IoUtils.intToString(requestBytes.length);
      connection.setRequestProperty("Content-Length", contentLength);
      output = connection.openOutputStream();
      output.write(requestBytes);
      output.close();
      output = null;
      input = connection.openInputStream();
      // The reply is decompressed as it is read when zipped data was requested.
      if (zipped) {
        input = new UnzipInputStream(input);
      }
      // the reply is collected in chunks of 1000 bytes
      byte[] chunk = new byte[1000];
      int offset = 0;
      byte[] oneByte = new byte[1];
      // Reads one byte at a time. Each time chunk fills, response is grown by copying and the
      // chunk is appended. For a 2500-byte reply, response becomes 1000 and then 2000 bytes, and
      // the last 500 are added after the loop, giving 2500.
      while (input.read(oneByte) != -1) {
        chunk[offset] = oneByte[0];
        offset++;
        if (offset > 999) {
          if (response == null) {
            response = new byte[offset];
            System.arraycopy(chunk, 0, response, 0, offset);
          } else {
            byte[] temp = new byte[response.length];
            System.arraycopy(response, 0, temp, 0, response.length);
            response = new byte[response.length + offset];
            System.arraycopy(temp, 0, response, 0, temp.length);
            System.arraycopy(chunk, 0, response, temp.length,
                offset);
          }
          chunk = new byte[1000];
          offset = 0;
        }
      }
      // An empty reply ends as a zero-length array, not null.
      if (response == null) {
        response = new byte[offset];
        System.arraycopy(chunk, 0, response, 0, offset);
      } else {
        byte[] temp = new byte[response.length];
        System.arraycopy(response, 0, temp, 0, response.length);
        response = new byte[response.length + offset];
        System.arraycopy(temp, 0, response, 0, temp.length);
        System.arraycopy(chunk, 0, response, temp.length, offset);
      }
      System.gc();
      // A false result means there was no usable host or data, and the reply is discarded.
      if (!handleResponse()) {
        response = null;
      }
    } catch (Exception e) {
      // Any failure while connecting, writing or reading leaves response null, which the caller
      // sees as a failed request.
      response = null;
    }
    // The streams and connection are closed here on both paths. output is already null after a
    // successful write.
    try {
      if (input != null) {
        input.close();
      }
      if (connection != null) {
        connection.close();
      }
      if (output != null) {
        output.close();
      }
    } catch (Exception e) {
    }
    System.gc();
    // Cleared last, so getResponse exposes response only once it is complete.
    running = false;
  }

  /**
   * Returns false only when there is no host or no reply. Otherwise response is kept or trimmed
   * and true is returned, even if later processing throws.
   */
  private boolean handleResponse() {
    try {
      if (app == null) {
        return false;
      }
      if (response == null) {
        return false;
      }
      byte[] copy = new byte[response.length];
      System.arraycopy(response, 0, copy, 0, response.length);
      Object head0 = null;
      String head;
      // Only the first 30 bytes are decoded to check the status prefix.
      if (response.length < 30) {
        head = new String(copy);
      } else {
        head = new String(copy, 0, 30);
      }
      // Error replies are left untouched, and the account mode is not changed.
      if (head.startsWith("error")) {
        System.gc();
        return true;
      }
      byte oldState = app.mode;
      // the reply starts with an account status tag ending in '#'
      if (head.startsWith("demo#")) {
        app.mode = 0;
      } else if (head.startsWith("pay#")) {
        app.mode = 1;
      } else if (head.startsWith("free#")) {
        app.mode = 2;
      } else if (head.startsWith("timeout#")) {
        app.mode = 3;
      } else if (head.startsWith("block#")) {
        app.mode = 4;
      } else {
        // Any unrecognised prefix falls back to mode 0.
        app.mode = 0;
      }
      // 35 is the code for '#'. The reply is cut through the first '#' found in the 30-byte head.
      // If there is none, indexOf gives -1, offset becomes 0 and the whole reply is kept. For
      // "pay#yes", offset is 4 and response becomes "yes".
      int offset = head.indexOf(35);
      offset = offset + 1;
      response = new byte[copy.length - offset];
      System.arraycopy(copy, offset, response, 0, response.length);
      // The mode is saved only when it changed, so repeated replies with the same tag do not write
      // to storage.
      if (oldState != app.mode) {
        byte[] stateBuffer = new byte[1];
        stateBuffer[0] = app.mode;
        IoUtils.saveBytes("wmail_status1", stateBuffer);
      }
      // For a new-mail check, a reply starting with yes plays the sound and vibrates when each is
      // enabled, then shows the main screen.
      if (requestType == 8) {
        String res = new String(this.response);
        if (res.startsWith("yes")) {
          if (app.isNewMailSoundOn()) {
            if (sound == null) {
              this.loadSound();
            }
            playSound();
          }
          if (app.isNewMailVibrateOn()) {
            app.startNewMailAlert();
          }
          app.showMain(true);
        }
      }
      System.gc();
      return true;
    } catch (Exception e) {
    }
    return true;
  }

  /**
   * Creates the MIDI player once, with loop count 2, and prefetches it. On failure the stream is
   * closed only when no player was created.
   */
  private void loadSound() {
    InputStream stream = null;
    try {
      stream = getClass().getResourceAsStream("/res/s.mid");
      sound = Manager.createPlayer(stream, "audio/midi");
      sound.setLoopCount(2);
      sound.prefetch();
    } catch (Exception e) {
      try {
        if (sound == null && stream != null) {
          stream.close();
        }
      } catch (Exception e2) {
      }
    }
  }

  /**
   * Any exception, including a null player after a failed load, is ignored so that playing the
   * alert does not interrupt response handling.
   */
  private static void playSound() {
    try {
      sound.start();
    } catch (Exception e) {
    }
  }
}
