/*
 * Parses one reaction line into label, reactant, product and rate-constant strings, and keeps a
 * per-part inherited flag indexed by the LABEL to RATE_CONSTANTS constants. The parsing
 * constructor first strips bracketed text, then cuts each part out between its delimiters. A part
 * stays "" when its delimiters are missing or out of order.
 */
package gov.zenleza.mims.cse.parameter.chemmech;

import java.io.Serializable;

public class Reaction implements Serializable
{
  final static long serialVersionUID = 1L;
   
  protected String label = "";
  protected String reactants = "";
  protected String products = "";
  protected String rateConstants = "";

  /**
   * One flag per part, indexed by the four constants below.
   */
  protected boolean[] isInherited = { false, false, false, false };

  public final static int LABEL          = 0;
  public final static int REACTANTS      = 1;
  public final static int PRODUCTS       = 2;
  public final static int RATE_CONSTANTS = 3;

  public Reaction()
  {
  }

  public Reaction( String cheminptLine )
  {

    // Remove text enclosed in parentheses and braces
    while( cheminptLine.indexOf( "(" ) > 0 )
    {
      // Each pass cuts from the first '(' to the first ')'. The loop stops when no ')' follows the
      // first '('; the brace loop below works the same way.
      int start = cheminptLine.indexOf( "(" );
      int end = cheminptLine.indexOf( ")" );

      if( end > start )
      {
        String part1 = cheminptLine.substring( 0, start);
        String part2 = cheminptLine.substring( end+1);

        cheminptLine = part1 + part2;
      }
      else
      {
        break;
      }
    }

    while( cheminptLine.indexOf( "{" ) > 0 )
    {
      int start = cheminptLine.indexOf( "{" );
      int end = cheminptLine.indexOf( "}" );

      if( end > start )
      {
        String part1 = cheminptLine.substring( 0, start);
        String part2 = cheminptLine.substring( end+1);

        cheminptLine = part1 + part2;
      }
      else
      {
        break;
      }
    }

    int start, end;

    // For example, "<R1> NO2 + O3 = NO3 % 1.2E-13 ;" gives label "R1", reactants "NO2 + O3",
    // products "NO3" and rate constants "1.2E-13".
    start = cheminptLine.indexOf( "<" ) + 1;
    end   = cheminptLine.indexOf( ">" );
    if( start > 0 && end > start )
    {
      this.label = cheminptLine.substring( start, end ).trim();
    }

    start = cheminptLine.indexOf( ">" ) + 1;
    // The end index is one before '=', so the character just before '=' is never part of the
    // reactants.
    end   = cheminptLine.indexOf( "=" ) - 1;
    if( start > 0 && end > start )
    {
      this.reactants = cheminptLine.substring( start, end ).trim();
    }

    start = cheminptLine.indexOf( "=" ) + 1;
    end = cheminptLine.indexOf( "%" );

    // Products end at '%', or at '#' when the line has no '%'.
    if( end < 0 )
    {
      end = cheminptLine.indexOf( "#" );
    }

    if( start > 0 && end > start )
    {
      this.products = cheminptLine.substring( start, end ).trim();
    }

    // Rate constants start after the same '%' or '#' that ended the products and run to the first
    // ';'.
    start = cheminptLine.indexOf( "%" ) + 1;
    if( start <= 0 )
    {
      start = cheminptLine.indexOf( "#" ) + 1;
    }
    end   = cheminptLine.indexOf( ";" );
    if( start > 0 && end > start )
    {
      this.rateConstants = cheminptLine.substring( start, end ).trim();
    }
  }


  public Reaction( Reaction r )
  {

    // Only the four strings are copied, so the copy's inherited flags start all false.
    this.label         = r.getLabel();
    this.reactants     = r.getReactants();
    this.products      = r.getProducts();
    this.rateConstants = r.getRateConstants();

  }

  public void setLabel( String lab )
  {
    // Each setter trims its input and keeps null as null.
    label = (lab != null) ? lab.trim() : null ;
  }


  public String getLabel()
  {
    return label;
  }


  public void setReactants( String react )
  {
    reactants = (react != null) ? react.trim() : null;
  }


  public String getReactants()
  {
    return reactants;
  }


  public void setProducts( String prod )
  {
    products = (prod != null) ? prod.trim() : null;
  }


  public String getProducts()
  {
    return products;
  }


  public void setRateConstants( String rates )
  {
    rateConstants = (rates != null) ? rates.trim() : null;
  }


  public String getRateConstants()
  {
    return rateConstants;
  }


  public boolean isInherited( int part )
  {
    // Part indexes outside 0 to 3 read as false, and setInherited ignores them.
    if( part >= 0 && part < 4 )
    {
      return isInherited[ part ];
    }
    return false;
  }


  public void setInherited( int part, boolean state )
  {
    if( part >= 0 && part < 4 )
    {
      isInherited[ part ] = state;
    }
  }


  public void setInherited( boolean state )
  {
    for( int i=0; i<4; i++ )
    {
      isInherited[ i ] = state;
    }
  }

}
