package gov.zenleza.mims.apps.preprocessor;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Input fixture for EnableDebugTest. Its block counts and its length are asserted there.
 */
public class EnableDebugTest1{

	/**
	 *
	 * @param args
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static void main(String[] args)
	  	throws FileNotFoundException, IOException, IllegalArgumentException{
	
		/*executable statement1 main()*/  System.out.println("\n Executing program EnableDebugTest1 ...\n");
	  	
	  	/*executable statement2 main()*/  System.out.println("\n Exiting program EnableDebugTest1 ...\n");
  	
  	}//main

}//EnableDebugTest1
