/*
 * Static helpers for a MIDP application: blocking form dialogs, string splitting and font-based
 * wrapping, resource loading with a repeating-key subtraction, key=value parameter reading, and
 * HTTP fetches decoded to text. The dialogs put a Form on the Display, poll with sleep until other
 * code sets dialogClosed, then restore the screen that was current before. loadResource records
 * how many bytes it read in decodedLength, which parseParameters reads straight after its own
 * loadResource call, so the two must run back to back. fetchTextWithEncoding picks httpPost or
 * httpGet; each follows 302 redirects by recursing and returns null on any failure.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemStateListener;

public class Utils
{
    /**
     * Set by each dialog call and used by showScreen; calling showScreen before any dialog has set
     * it throws a NullPointerException.
     */
    public static Display display;
    public static ChoiceGroup choiceGroup;
    /**
     * Count of bytes read by the last loadResource that opened its resource; the arrays there are
     * sized by available(), which can exceed it.
     */
    private static int decodedLength = 0;
    /**
     * Cleared when a dialog starts waiting; the wait loops only end once some other code sets it
     * true.
     */
    public static boolean dialogClosed;
    /**
     * Reset to ChoiceDefaults.getDefaultChoice() when a choice dialog starts waiting; index 0 is
     * the second choice string passed in.
     */
    public static int selectedChoice;

    /**
     * Shows a form with a title and message. With no action, it adds one OK command, hands the
     * form the listener and blocks, polling every 200 ms, until dialogClosed becomes true. With an
     * action, it shows the form, runs the action on the calling thread and continues once it
     * returns. Either way the screen current on entry is restored.
     */
    public static void showDialog(String title, String message, String commandLabel, Runnable action, Display display, CommandListener commandListener)
    {
        Displayable current;
        Utils.display = display;
        // Remembered before anything changes so it can be put back at the end.
        current = Utils.display.getCurrent();
        sleep(200L);
        
        Form form = new Form(title);
        form.append(message);
        if (action == null)
        {
            form.addCommand(new Command(commandLabel, Command.OK, 1));
            form.setCommandListener(commandListener);
            showScreen(form);
            dialogClosed = false;
            while (!dialogClosed)
            {
                sleep(200L);
            }
        }
        else
        {
            showScreen(form);
            action.run();
        }
        showScreen(current);
    }

    /**
     * Same flow as showDialog, with an exclusive choice group in place of the message. The
     * listener is cast to ItemStateListener, so one that does not implement it throws a
     * ClassCastException.
     */
    public static void showChoiceDialog(String title, String choiceGroupTitle, String choice1, String choice2, Runnable action, Display display, CommandListener commandListener)
    {
        Displayable current;
        Utils.display = display;
        current = Utils.display.getCurrent();
        sleep(200L);
        
        Form form = new Form(title);
        // Type 1 is Choice.EXCLUSIVE, a single-selection list.
        choiceGroup = new ChoiceGroup(choiceGroupTitle, 1);
        // choice2 is appended first, so it is index 0 and choice1 is index 1.
        choiceGroup.append(choice2, null);
        choiceGroup.append(choice1, null);
        form.append(choiceGroup);
        if (action == null)
        {
            form.addCommand(new Command("確認", Command.OK, 1));
            form.setCommandListener(commandListener);
            form.setItemStateListener((ItemStateListener) commandListener);
            showScreen(form);
            dialogClosed = false;
            selectedChoice = ChoiceDefaults.getDefaultChoice();
            while (!dialogClosed)
            {
                sleep(200L);
            }
        }
        else
        {
            showScreen(form);
            action.run();
        }
        showScreen(current);
    }

    public static int getSelectedChoice()
    {
        return selectedChoice;
    }

    /**
     * Display.setCurrent may take effect later, so this polls every 100 ms until the display
     * reports the form as current; a screen that never becomes current keeps it looping.
     */
    public static void showScreen(Displayable form)
    {
        display.setCurrent(form);
        while (display.getCurrent() != form)
        {
            sleep(100L);
        }
    }

    /**
     * Interruptions are swallowed, so a sleep may end early without any sign to the caller.
     */
    public static void sleep(long milliseconds)
    {
        try
        {
            Thread.sleep(milliseconds);
        }
        catch (InterruptedException ex)
        {
        }
    }

    /**
     * Splits on every separator and keeps empty pieces: "a,,b" with ',' gives a, an empty piece
     * and b, and "a," gives a and an empty last piece. Null or empty input returns null rather
     * than an empty array.
     */
    public static final String[] split(String str, char separator)
    {
        if ((str == null) || (str.length() == 0))
        {
            return (String[]) null;
        }
        Vector v = new Vector();
        int startPos = 0;
        while (startPos != -1)
        {
            int endPos = str.indexOf(separator, startPos);
            if (endPos == -1)
            {
                v.addElement(str.substring(startPos));
                startPos = -1;
            }
            else
            {
                v.addElement(str.substring(startPos, endPos));
                startPos = endPos + 1;
            }
        }
        String[] ret = new String[v.size()];
        for (int i = 0; i < v.size(); i++)
        {
            ret[i] = (String) v.elementAt(i);
        }
        return ret;
    }

    public static String[] wrapText(String str, int width, Font font)
    {
        String[] result = null;
        if (str != null)
        {
            StringBuffer line = new StringBuffer();
            
            Vector lines = new Vector();
            int lastIndex = str.length() - 1;
            int widthSum = 0;
            int tempStart = 0;

            for (int i = 0; i <= lastIndex; i++)
            {
                boolean isFront = true;
                char ch = str.charAt(i);

                if ((ch == '*') && (i - 1 >= 0))
                {
                    if (str.charAt(i - 1) == '/')
                    {
                        isFront = false;
                    }
                }
                else if ((ch == '/') && (i + 1 <= lastIndex)
                    && (str.charAt(i + 1) == '*'))
                {
                    isFront = false;
                }
                // only the last character, wide characters, markers and punctuation end a chunk
                if (!((i == lastIndex) || (ch >= 256)
                    || (isFront ? ch == '*' : ch == '/')
                    || (ch == '>') || (ch == '<') || (ch == ' ')
                    || (ch == '-') || (ch == ',') || (ch == '.')
                    || (ch == '@') || (ch == '?') || (ch == '!')
                    || (ch == ':') || (ch == ';')))
                {
                    continue;
                }

                // Spaces and the marker are left out of the chunk while other break characters
                // stay in, so in "ab,cd" the comma ends the chunk "ab,".
                int endPos = i + ((isFront ? ch != '*' : ch != '/')
                        && (ch != ' ') ? 1 : 0);
                String temp = str.substring(tempStart, endPos);
                int tempWidth = measureWidth(font, temp);
                widthSum += tempWidth;

                // On overflow the finished line is stored, and the chunk's width starts the new
                // line's sum.
                if (widthSum > width)
                {
                    widthSum = tempWidth;
                    lines.addElement(line.toString());
                    line.setLength(0);
                }
                line.append(temp);

                // The space is added back after the chunk and counted in the width, so a line can
                // end in a space.
                if (ch == ' ')
                {
                    widthSum += font.charWidth(' ');
                    line.append(' ');
                }
                // A plain '*' closes the line at once and resets the width sum.
                if ((ch == '*') && (isFront))
                {
                    widthSum = 0;
                    lines.addElement(line.toString());
                    line.setLength(0);
                }
                tempStart = i + 1;
            }

            lines.addElement(line.toString());
            line.setLength(0);
            int lineCount = lines.size();
            result = new String[lineCount];

            for (int i = 0; i < lineCount; i++)
            {
                result[i] = ((String) lines.elementAt(i));
            }
        }
        return result;
    }

    /**
     * Returns the font height; the flag adds 0 either way.
     */
    public static int getLineHeight(boolean isOverlapped, Font font)
    {
        return font.getHeight() + (isOverlapped ? 0 : 0);
    }

    public static int measureWidth(Font font, String str)
    {
        if (font == null)
        {
            return 0;
        }
        if ((str == null) || (str.length() == 0))
        {
            return 0;
        }
        return font.stringWidth(str);
    }

    /**
     * Subtracts the key, repeated across the data, from a copy so data is untouched: byte i loses
     * key[i % key.length], with byte wrap-around. With data 5, 1, 9 and key 2, 3 the result is 3,
     * -2, 7. Null arguments throw IllegalArgumentException, and an empty key throws
     * ArithmeticException from the division.
     */
    public static byte[] subtractKeyBytes(byte[] key, byte[] data)
    {
        if ((key == null) || (data == null))
        {
            throw new IllegalArgumentException();
        }
        int index = 0;
        byte[] decoded = new byte[data.length];
        System.arraycopy(data, 0, decoded, 0, data.length);
        for (int i = 0; i < data.length / key.length; i++)
        {
            for (int j = 0; j < key.length; j++)
            {
                int pos = index;
                index = pos + 1;
                decoded[pos] = (byte) (decoded[pos] - key[j]);
            }
        }
        // Leftover bytes after the last full key pass restart at key[0], matching the i %
        // key.length pattern.
        for (int i = 0; i < data.length % key.length; i++)
        {
            int pos = index;
            index = pos + 1;
            decoded[pos] = (byte) (decoded[pos] - key[i]);
        }
        return decoded;
    }

    /**
     * Reads resource name in full, then tries to load resource keyName and subtract it with
     * subtractKeyBytes. The decoded bytes are returned only when the key loaded and decryptKey is
     * true; otherwise the raw bytes come back. If the main resource cannot be opened, the result
     * is null and decodedLength keeps its old value.
     */
    public static byte[] loadResource(String name, String keyName,
        boolean decryptKey)
    {
        DataInputStream dis = null;
        DataInputStream key = null;
        byte[] data = null;
        byte[] result = null;
        boolean useEncryptedData = true;
        try
        {
            dis = RecordStorage.openResource(name);
            int dataSize = dis.available();
            result = new byte[dataSize];
            // read may return fewer bytes than available() reported; that count, not the array
            // length, becomes decodedLength.
            dataSize = dis.read(result);
            data = new byte[dataSize];
            try
            {
                key = RecordStorage.openResource(keyName);
                byte[] keyData = new byte[key.available()];
                key.read(keyData);
                
                data = subtractKeyBytes(keyData, result);
            }
            catch (Exception e)
            {
                useEncryptedData = false;
                System.out.println("Get key error: keyname=" + keyName + "Exception=" + e.toString());
            }
            setDecodedLength(dataSize);
            if (!decryptKey)
            {
                useEncryptedData = false;
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (dis != null)
            {
                try
                {
                    dis.close();
                    key.close();
                }
                catch (Exception e)
                {
                }
            }
        }
        return useEncryptedData ? data : result;
    }

    private static int getDecodedLength()
    {
        return decodedLength;
    }

    private static void setDecodedLength(int length)
    {
        decodedLength = length;
    }

    /**
     * Loads resourceName with the "key" resource, decodes the first decodedLength bytes in the
     * platform encoding and splits them on newlines. Each of the first paramCount lines yields the
     * text after its first '=' minus its last character, so speed=12 followed by a carriage return
     * gives 12. A line without '=' is taken from its start. If the lines run out, the exception is
     * caught and the remaining slots stay null.
     */
    public static String[] parseParameters(String resourceName, int paramCount, boolean decryptKey)
    {
        String[] parameters = new String[paramCount];
        byte[] data = loadResource(resourceName, "key", decryptKey);
        String[] lines = split(new String(data, 0, getDecodedLength()), '\n');
        try
        {
            for (int i = 0; i < paramCount; i++)
            {
                parameters[i] = lines[i].substring(lines[i].indexOf("=") + 1, lines[i].length() - 1);
            }
        }
        catch (Exception e)
        {
            System.out.println("parameters " + resourceName + " Error Exception=" + e.toString());
        }
        return parameters;
    }

    /**
     * Same as the three-argument form with decryption on.
     */
    public static String[] parseParameters(String resourceName,
        int paramCount)
    {
        return parseParameters(resourceName, paramCount, true);
    }

    /**
     * The query is everything after the first '?', posted to the part before it, so an address
     * ending ?a=1 posts a=1. A 200 response is read into at most maxSize bytes, and a 302 is
     * followed by recursing on its location header with the default 2048-byte cap. Any other code,
     * an address without '?' in post mode, or any exception returns null. encodingType is only
     * passed along on redirect.
     */
    public static byte[] httpGet(String address, int requestMode,
        int encodingType, int maxSize)
    {
        HttpConnection conn = null;
        OutputStream output = null;
        DataInputStream dis = null;
        byte[] ret = null;
        try
        {
            int rc = 0;
            // mode 0 sends a GET, any other mode posts the query part of the address
            if (requestMode == 0)
            {
                conn = (HttpConnection) Connector.open(address);
                conn.setRequestMethod("GET");
            }
            else
            {
                conn = (HttpConnection) Connector.open(address.substring(0, address.indexOf("?")));
                conn.setRequestMethod("POST");
                output = conn.openOutputStream();
                byte[] temp = address.substring(address.indexOf("?") + 1).getBytes();
                for (int i = 0; i < temp.length; i++)
                {
                    System.out.println("AAtemp[" + i + "]=" + temp[i]);
                }
                output.write(address.substring(address.indexOf("?") + 1).getBytes());
                output.flush();
            }
            rc = conn.getResponseCode();
            if ((rc != 200) && (rc != 302))
            {
                throw new IOException("HTTP response code: " + rc);
            }
            if (rc != 302)
            {
                dis = conn.openDataInputStream();
                byte[] tmpData = new byte[maxSize];
                int len = 0;
                int index = 0;
                int size = tmpData.length;

                // Reads one byte per call until end of stream or until the buffer is full, so
                // longer bodies are cut at maxSize bytes.
                while (((len = dis.read(tmpData, index, 1)) > 0)
                  && ((index += len) != size))
                {
                }
                
                int dataLen = index;
                ret = new byte[dataLen];
                System.arraycopy(tmpData, 0, ret, 0, dataLen);
            }
            else
            {
                String redirectUrl = conn.getHeaderField("location");
                ret = httpGet(redirectUrl, requestMode, encodingType);
            }
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            if (dis != null)
            {
                try
                {
                    dis.close();
                }
                catch (Exception e)
                {
                }
            }
            if (output != null)
            {
                try
                {
                    output.close();
                }
                catch (Exception e)
                {
                }
            }
            if (conn != null)
            {
                try
                {
                    conn.close();
                }
                catch (Exception e)
                {
                }
            }
        }
        return ret;
    }

    public static byte[] httpGet(String address, int requestMode, int encodingType)
    {
        return httpGet(address, requestMode, encodingType, 2048);
    }

    /**
     * Posts the whole url string, query included, as the body to url itself, with the request
     * header headerName set to contentType. Response handling matches httpGet: 200 is read up to
     * maxSize bytes, 302 recurses on the location header with a 2048-byte cap, and anything else
     * or any exception gives null.
     */
    public static byte[] httpPost(String url, String contentType,
        String headerName, int encodingType, int maxSize)
    {
        HttpConnection connection = null;
        OutputStream output = null;
        DataInputStream dis = null;
        byte[] ret = null;

        try
        {
            connection = (HttpConnection) Connector.open(url);
            connection.setRequestProperty(headerName, contentType);
            connection.setRequestMethod("POST");
            output = connection.openOutputStream();
            byte[] data = url.getBytes();
            for (int i = 0; i < data.length; i++)
            {
                System.out.println("AAtemp[" + i + "]=" + data[i]);
            }
            output.write(url.getBytes());
            output.flush();
            int rc = connection.getResponseCode();
            if ((rc != 200) && (rc != 302))
            {
                throw new IOException("HTTP response code: " + rc);
            }
            if (rc != 302)
            {
                dis = connection.openDataInputStream();
                byte[] tmpData = new byte[maxSize];
                int len = 0;
                int index = 0;
                int size = tmpData.length;

                while (((len = dis.read(tmpData, index, 1)) > 0)
                  && ((index += len) != size))
                {
                }
                int dataLen = index;
                ret = new byte[dataLen];
                System.arraycopy(tmpData, 0, ret, 0, dataLen);
            }
            else
            {
                String redirectUrl = connection.getHeaderField("location");
                ret = httpPost(redirectUrl, contentType, headerName, encodingType);
            }
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            if (dis != null)
            {
                try
                {
                    dis.close();
                }
                catch (Exception e)
                {
                }
            }
            if (output != null)
            {
                try
                {
                    output.close();
                }
                catch (Exception e)
                {
                }
            }
            if (connection != null)
            {
                try
                {
                    connection.close();
                }
                catch (Exception e)
                {
                }
            }
        }
        return ret;
    }

    public static byte[] httpPost(String url, String contentType,
        String headerName, int encodingType)
    {
        return httpPost(url, contentType, headerName, encodingType, 2048);
    }

    /**
     * A null contentType sends the request down the httpGet path with the default 2048-byte cap.
     */
    public static String fetchText(String url, int requestMode,
        int encodingType)
    {
        return fetchTextWithEncoding(url, requestMode, null, null, encodingType, 2048);
    }

    /**
     * A non-null contentType selects httpPost and ignores requestMode; otherwise httpGet is used,
     * and an empty or failed fetch returns null. encodingType picks the charset: 0 the platform
     * default, 1 UTF-8, 2 BIG5, 3 ISO8859_1, and anything else the microedition.encoding system
     * property. Any decoding exception, such as a charset the platform rejects, returns the string
     * "-1".
     */
    public static String fetchTextWithEncoding(String url, int requestMode,
        String contentType, String headerName, int encodingType,
        int maxSize)
    {
        byte[] data = null;
        if (contentType != null)
        {
            data = httpPost(url, contentType, headerName, encodingType, maxSize);
        }
        else
        {
            data = httpGet(url, requestMode, encodingType, maxSize);
        }
        if ((data == null) || (data.length == 0))
        {
            return null;
        }
        int len = data.length;
        try
        {
            String ret = "";
            switch (encodingType)
            {
            case 0:
                ret = new String(data, 0, len);
            break;

            case 1:
                ret = new String(data, 0, len, "UTF-8");
            break;

            case 2:
                ret = new String(data, 0, len, "BIG5");
            break;

            case 3:
                ret = new String(data, 0, len, "ISO8859_1");
            break;

            default:
                ret = new String(data, 0, len, System.getProperty("microedition.encoding"));
            }
            return ret;
        }
        catch (Exception e)
        {
            return "-1";
        }
    }

    /**
     * Delegates straight to RecordStoreOutputStream.open with the same arguments.
     */
    public static DataOutputStream createOutputStream(int recordId,
        byte[] data, int offset, String recordName) throws IOException
    {
        return RecordStoreOutputStream.open(recordId, data, offset, recordName);
    }
}
