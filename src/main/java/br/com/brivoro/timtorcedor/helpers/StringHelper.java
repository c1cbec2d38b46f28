/*
 * Static text utilities: joining path segments, stripping accents, capitalizing words,
 * concatenating, formatting phone numbers, building share text from resources and pulling the
 * first URL out of a message. None keeps state between calls. The only calls that reach outside
 * their arguments are getShareSubject, which reads string resources, and getArtigoAndNickname,
 * which reads the global application object.
 */
package br.com.brivoro.timtorcedor.helpers;

import android.annotation.SuppressLint;
import android.content.Context;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.TimTorcedorApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringHelper {
  /**
   * Joins the values with " > ", so ("A", "B", "C") gives "A > B > C". While the result is still
   * empty, the next value replaces it, so ("", "B") gives "B" with no separator.
   */
  public static String pathFormat(final String... values) {
    String path = "";

    for (final String string : values) {
      if (path.length() < 1)
        path = string;
      else
        path += " > " + string;
    }

    return path;
  }

  @SuppressLint("DefaultLocale")
  public static String removeAccentuation(final String text) {

    // null becomes "". Accented capitals are also mapped to lowercase ASCII, so "ÉCOLE" gives
    // "eCOLE".
    return text == null ? "" : text.replaceAll("[ÀÁÂÃàáâäã]", "a")
                                   .replaceAll("[ÈÉÊèéêë]", "e")
                                   .replaceAll("[ÌÍÎìíîï]", "i").replaceAll("[ÒÓÔÕòóôöõ]", "o").replaceAll("[ÙÚÛùúûü]", "u")
                                   .replaceAll("[Çç]", "c").replaceAll("[Ññ]", "n");
  }

  @SuppressLint("DefaultLocale")
  public static String upperCaseFirst(final String text) {
    // Uses the default locale for case changes. Example: "mARIA" gives "Maria". An empty string is
    // returned unchanged.
    return text.isEmpty() ? text : String.format("%s%s", text.substring(0, 1).toUpperCase(), text.substring(1).toLowerCase());
  }

  public static String concatString(final String... values) {
    String result = "";

    try {
      StringBuilder builder = new StringBuilder();

      // StringBuilder appends a null element as the text "null". A null varargs array throws
      // inside the try and ends up returning "".
      for (final String string : values) {
        builder.append(string);
      }

      return builder.toString();
    } catch (final Exception ex) {}

    return result;
  }

  public static String concatSlashBeforeString(final String string) {
    return string != null ? "/" + string : "";
  }

  public static String upperCaseSentence(final String str) {
    final String[] names = str.split(" ");
    String completeStr = "";

    for (int i = 0; i < names.length; i++) {
      // Words are capitalized and joined with no separator, so "joão silva" gives "JoãoSilva".
      completeStr += upperCaseFirst(names[i]);
    }

    return completeStr;
  }

  public static String upperCaseSentenceWithSpace(final String str) {
    final String[] names = str.split(" ");
    String completeStr = "";

    for (int i = 0; i < names.length; i++) {
      // Each piece gets a trailing space and the final trim removes the last one. Empty pieces
      // from double spaces stay in place, so "ana  maria" gives "Ana  Maria".
      completeStr += String.format("%s ", upperCaseFirst(names[i]));
    }

    return completeStr.trim();
  }

  public static String styledPhoneNumber(final String phoneNumber) {
    String number = phoneNumber.replaceAll("\\D+", "");
    // This runs before the try, so input with no digits throws to the caller.
    String ddd = number.substring(0, 1);

    try {
      String phone;

      // A leading 0 is skipped and the next two digits become the area code. Example: "(011)
      // 98765-4321" gives area "11" and phone "987654321". That phone has more than 8 digits, so
      // it splits 5+4, giving "11 98765-4321". An 8-digit phone splits 4+4, as in "11 3456-7890".
      if (Integer.valueOf(ddd) == 0) {
        ddd = number.substring(1, 3);
        phone = number.substring(3, number.length());
      } else {
        ddd = number.substring(0, 2);
        phone = number.substring(2, number.length());
      }

      String first = phone.substring(0, 4);
      String second = phone.substring(4, phone.length());

      if (phone.length() > 8) {
        first = phone.substring(0, 5);
        second = phone.substring(5, phone.length());
      }

      phone = String.format("%s-%s", first, second);

      number = String.format("%s %s", ddd, phone);
    } catch (final Exception exception) {}

    return number;
  }

  public static String formatPhoneNumber(final String phoneNumber) {
    final String digits = phoneNumber.replaceAll("\\D+", "");
    
    String ddd;
    String phone;
    
    // Same area-code rule as styledPhoneNumber, returning only digits without the leading 0:
    // "(011) 9876-5432" gives "1198765432". With no try block, inputs with too few digits throw.
    if(digits.substring(0, 1).equals("0")){
      ddd = digits.substring(1, 3);
      phone = digits.substring(3, digits.length());
    }else{
      ddd = digits.substring(0, 2);
      phone = digits.substring(2, digits.length());
    }

    return String.format("%s%s", ddd, phone);
  }

  public static String getShareSubject(final Context context) {
    final String subject = context.getString(R.string.share_subject);
    // String.replace swaps every literal "%s" in the subject, not just the first.
    return subject.replace("%s", context.getString(R.string.app_name));
  }

  public static String getArtigoAndNickname(final Context context) {
    final TimTorcedorApplication application =
        (TimTorcedorApplication)TimTorcedorApplication.globalApplicationContext();
    return String.format("%s %s", application.artigo(), application.nickname());
  }

  public static String getLink(String message) {
    // Matches http, https or www addresses, optionally preceded by "(". The last character must
    // not be ".", ",", ";", ":", "!" or "?", so sentence punctuation after a link is left out.
    String regex = "\\(?\\b(https?://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]";
    Pattern p = Pattern.compile(regex);
    Matcher m = p.matcher(message);
    String urlStr = null;
    if (m.find()) {
      urlStr = m.group();
      if (urlStr.startsWith("(") && urlStr.endsWith(")"))
        urlStr = urlStr.substring(1, urlStr.length() - 1);
    }

    return urlStr;
  }
}
