/*
 * Sends form-encoded POST requests to a backend, parses each reply as a JSON array, and fetches ad
 * image and link pairs through that path. getListAds wraps its request in a JSON array, XORs it
 * with a fresh random key, and sends both the ciphertext and the key. The reply likewise carries
 * its own key beside its ciphertext and is reversed with xor_decrypt. getDataWithPOST does the
 * network work on a worker thread but joins it, so callers block until a reply or failure arrives.
 * The static context is only stored here; the activity sets it once at startup.
 */
package com.solrato.splattheskull;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Connect {
    /**
     * Held statically for the whole process; MainActivity sets it during its first onCreate.
     */
    static Context context;
    /**
     * Shared by every getDataWithPOST call, which replaces it with each new result, so callers on
     * different threads would see each other's replies.
     */
    static JSONArray jsonarr = new JSONArray();
    public static String host = "https://api.game-backend.example/api/";
    public static void setContext(Context con)
    {
        context = con;
    }
    public static Context getContext()
    {
        return context;
    }
    /**
     * Joins parallel arrays into a URL-encoded query string, so value must be at least as long as
     * params. For params {"json","k"} and values {"a b","x"} it returns "json=a+b&k=x".
     */
    private static String getQuery(String[] params,String[] value) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for(int i=0;i<params.length;i++)
        {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(params[i], "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value[i], "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Never throws for network or parse failures: any exception inside the thread, or a body that
     * is not a JSON array, ends in an empty JSONArray.
     */
    public static JSONArray getDataWithPOST(final String url,final String[] parameter,final String[] value)
    {
        final StringBuilder res = new StringBuilder();
        // Network I/O runs off the calling thread because Android forbids it on the main thread;
        // the join below still makes the call synchronous.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                String result = "0";
                try
                {
                    URL obj = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    // Set connect timeout to 3 seconds
                    conn.setConnectTimeout(3000);


                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
                    // The body has to be written and flushed before getInputStream, which sends
                    // the request and waits for the response.
                    writer.write(getQuery(parameter,value));
                    writer.flush();
                    writer.close();

                    conn.connect();

                    InputStream in = conn.getInputStream();
                    if(in!=null)
                    {
                        result = new String(deobfuscate(new int[]{}, new int[]{}));
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(in);
                        byte[] contents = new byte[1024];
                        int bytesRead;

                        // Appends the body in chunks of at most 1024 bytes until read returns -1.
                        for(bytesRead = bufferedInputStream.read(contents);
                            bytesRead != -1;
                            bytesRead = bufferedInputStream.read(contents)) {
                            result += new String(contents, 0, bytesRead, "UTF-8");
                        }
                        in.close();

                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // "exc" is not a JSON array, so the parse below turns a failed request into an
                    // empty result.
                    result = "exc";
                    System.out.println("PRINT EXC");
                }
                res.append(result);
            }
        });

        // join blocks until run has appended to res, so res is complete when parsed. If the wait
        // is interrupted, res may still be empty, which parses to an empty array.
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try{
            jsonarr = new JSONArray(res.toString());
        }catch (JSONException e)
        {
            e.printStackTrace();
            jsonarr = new JSONArray();
        }

        return jsonarr;
    }

    /**
     * Returns 2*nAds strings laid out as image, link pairs: ad i fills slots 2i and 2i+1, so with
     * nAds 3 the second ad lands at indices 2 and 3. Slots with no ad, and every slot after any
     * failure, stay as empty strings.
     */
    public static String[] getListAds(String key,int nAds)
    {
        String[] listAds = new String[nAds*2];
        for(int i=0;i<listAds.length;i++)
            listAds[i] = "";

        String host2 = host+"getAds.php";
        System.out.println("PRINT HOST "+host2);
        JSONArray jsonarr = new JSONArray();
        JSONObject jsobj = new JSONObject();

        try{
            jsobj.put("apikey",key);
            jsobj.put("nAds",nAds);
            jsonarr.put(jsobj);
        }catch(JSONException e)
        {
            e.printStackTrace();
        }

        // A new 25-character key per request travels as parameter k, beside the XORed JSON in
        // parameter json.
        String requestKey = randomString(25);
        String request = xor_encrypt(jsonarr.toString(),requestKey);
        JSONArray output = Connect.getDataWithPOST(host2,new String[]{"json","k"},new String[]{request,requestKey});
        System.out.println("PRINT OUTPUT GETLISTADS "+output.toString());
        try
        {
            // An empty reply array makes get(0) throw, and the outer catch absorbs it, so a failed
            // request also returns the blank list.
            if(!output.get(0).equals("exc"))
            {
                try
                {
                    // The reply is expected as [ciphertext, key]. The decrypted text must itself
                    // be a JSON array whose first item is a status code.
                    String replyKey = output.getString(1);
                    String reply = output.getString(0);

                    JSONArray xorOutput = new JSONArray(xor_decrypt(reply,replyKey));

                    int solution = xorOutput.getInt(0);
                    // Only status 1 carries ads, as a JSON array in the second position; any other
                    // status leaves the list blank.
                    if(solution!=0)
                    {
                        if(solution==1)
                        {
                            JSONArray ads = xorOutput.getJSONArray(1);
                            if(ads.length()>0)
                            {
                                for(int i=0;i<ads.length();i++)
                                {
                                    JSONObject jsonObject = ads.getJSONObject(i);
                                    String image = jsonObject.getString("image");
                                    String link = jsonObject.getString("link");
                                    listAds[i*2] = image;
                                    listAds[(i*2)+1] = link;
                                    System.out.println("PRINT ADS "+image+" dan "+link);
                                }
                            }
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return listAds;
    }

    /**
     * Builds a string from bytes. Each content value is shifted right without sign extension by
     * the key entry at the same index, then cut to its low 8 bits; for example, content 200 with
     * key 1 gives byte 100. key needs at least as many entries as content.
     */
    public  static  String deobfuscate(int[] content,int[] key) {
        byte[] chArray = new byte[content.length];
        for (int i = 0; i < content.length; i++) {
            chArray[i] = (byte)(content[i] >>> key[i]);
        }
        return new String(chArray);
    }

    /**
     * Base64-encodes the UTF-8 message, XORs each character of that text with the key repeated
     * cyclically, then Base64-encodes the UTF-8 bytes of the result; xor_decrypt_2 undoes these
     * steps in reverse. An empty key with a non-empty message throws ArithmeticException from i %
     * 0, which this method does not catch.
     */
    public static String xor_encrypt_2(String message, String key){
        if (message == null || key == null) return null;

        char[] keys = key.toCharArray();
        byte[] bytes = new byte[0];
        try
        {
            bytes = message.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String base64Data = Base64.encodeToString(bytes, Base64.NO_WRAP);


        char[] mesg = base64Data.toCharArray();

        int ml = mesg.length;
        int kl = keys.length;
        char[] newmsg = new char[ml];

        for (int i = 0; i < ml; i++){
            newmsg[i] = (char)(mesg[i] ^ keys[i % kl]);
        }
        String s =  new String(newmsg);

        byte[] encrypted = new byte[0];
        try
        {
            encrypted = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * XORs each message character with key character i % key length, then Base64-encodes the
     * result without line breaks; xor_decrypt reverses it. Null input, or any exception such as
     * one from an empty key, yields null.
     */
    public static String xor_encrypt(String message, String key){
        try {
            if (message == null || key == null) return null;

            char[] keys = key.toCharArray();
            char[] mesg = message.toCharArray();

            int ml = mesg.length;
            int kl = keys.length;
            char[] newmsg = new char[ml];

            for (int i = 0; i < ml; i++){
                // With key "AB", the message "abc" is combined as a^A, b^B, c^A, because the index
                // wraps every two characters.
                newmsg[i] = (char)(mesg[i] ^ keys[i % kl]);
            }
            String s =  new String(newmsg);

            // getBytes uses the platform default charset, and xor_decrypt decodes with the same
            // default.
            return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
        }catch(Exception e){
            return null;
        }
    }

    /**
     * Reverses xor_encrypt_2: it strips the outer Base64, XORs with the cycled key, then decodes
     * the inner Base64. Null input or any failure returns null.
     */
    public static String xor_decrypt_2(String encoded, String key) {
        try {
            if (encoded == null || key == null) return null;

            String decodedThis = new String(Base64.decode(encoded, Base64.NO_WRAP));

            char[] keys = key.toCharArray();
            char[] mesg = decodedThis.toCharArray();

            int kl = keys.length;
            int ml = mesg.length;
            char[] newmsg = new char[ml];

            for (int i = 0; i < ml; i++){
                newmsg[i] = (char)(mesg[i] ^ keys[i % kl]);
            }

            String s = new String(newmsg);
            return new String(Base64.decode(s,Base64.NO_WRAP));
        }catch(Exception e){
            return null;
        }
    }
    /**
     * Reverses xor_encrypt with a Base64 decode followed by the same cyclic XOR, since XOR with
     * the same key twice restores each character. Returns null on null input or any exception.
     */
    public static String xor_decrypt(String encoded, String key){
        try {
            if (encoded == null || key == null) return null;

            String decodedThis = new String(Base64.decode(encoded, Base64.NO_WRAP));

            char[] keys = key.toCharArray();
            char[] mesg = decodedThis.toCharArray();

            int ml = mesg.length;
            int kl = keys.length;

            char[] newmsg = new char[ml];

            for (int i = 0; i < ml; i++){
                newmsg[i] = (char)(mesg[i] ^ keys[i % kl]);
            }

            return new String(newmsg);
        }catch(Exception e){
            return null;
        }
    }

    /**
     * Each character is distinct and comes from the 44 code points starting at '0', so an
     * nCharRandom above 44 can never finish; getListAds asks for 25.
     */
    public static String randomString(int nCharRandom)
    {
        Random rn = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<nCharRandom;i++)
        {
            char c;
            // Pick characters from '0' onwards, no character repeated
            do {
                // nextInt(44) gives 0 to 43, so c runs from '0' (48) to 91.
                c = (char) (rn.nextInt(44) + 48);
            }while(sb.indexOf(Character.toString(c))>-1);
            sb.append(c);
        }
        return sb.toString();
    }
}
