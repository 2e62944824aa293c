/*
 * Implements u's a(a): a reader that is an h hands the work to its o(), while any other reader has
 * its cached code i rewritten, 13 to 9, 12 to 8 and 14 to 10.
 */
package com.google.gson.jpush.b;

import com.google.gson.jpush.internal.a.h;
import com.google.gson.jpush.internal.u;

final class b extends u
{
  private static final String[] z;

  /**
   * Builds z once at class load by XORing each character with one of five keys chosen by its
   * position; for example, index 7 uses 7 % 5 = 2, which is key 76.
   */
  static
  {
    String[] encoded = { "", "", "", "" };
    String[] decoded = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++)
    {
      char[] chars = encoded[n].toCharArray();
      int k = 0;
      do
      {
        int key;
        switch (k % 5)
        {
        case 0:
          key = 27;
          break;
        case 1:
          key = 32;
          break;
        case 2:
          key = 76;
          break;
        case 3:
          key = 35;
          break;
        default:
          key = 44;
          break;
        }
        chars[k] = (char)(key ^ chars[k]);
        k++;
      } while (k < chars.length);
      decoded[n] = new String(chars).intern();
    }
    z = decoded;
  }

  @Override
  public final void a(a reader)
  {
    if (reader instanceof h)
    {
      ((h)reader).o();
      return;
    }
    int peeked = reader.i;
    // When i is zero, access$10000 supplies the code that is tested instead.
    if (peeked == 0) {
      peeked = a.access$10000(reader);
    }
    if (peeked == 13)
    {
      reader.i = 9;
    }
    else if (peeked == 12)
    {
      reader.i = 8;
    }
    else
    {
      // Any other code throws IllegalStateException, and i is left unchanged.
      if (peeked != 14) {
        throw new IllegalStateException(z[2] + reader.f() + z[0] + a.access$11400(reader) + z[1] + reader.u() + z[3] + reader.q());
      }
      reader.i = 10;
    }
  }
}
