/*
 * Sample input for the line counter, mixing a loop, if/else, switch and try/catch.
 */
package gov.zenleza.mims.apps.filestat;

// simple test input for the line counter
public class TestCounter
{
  public static void main(String[] args)
  {
    String text = "";
    int j = 0;
    int k = 0;

    // JAVAStats counts this line twice, once per semicolon in its header.
    for(int i = 0; i < 2; i++)
    {
      k++;
    }

    int state;

    if(k > 0)
    {
      state = 0;
    }
    else
    {
      state = 1;
    }

    switch(state)
    {
      default:

      try
      {
        Thread.currentThread();
        Thread.sleep(1);
      }
      catch(InterruptedException e)
      {
        int code = 1;
      }
    }

  } //end method

}
