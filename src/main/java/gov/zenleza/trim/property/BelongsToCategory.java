package gov.zenleza.trim.property;

import com.objectspace.jgl.UnaryPredicate;

import gov.zenleza.trim.util.Category;

/**
 * Accepts propertied objects whose "category" property lies under the base category. Input that is
 * not a propertied object throws ClassCastException.
 */
public class BelongsToCategory implements UnaryPredicate
  {
  
    Category base;
    boolean acceptObjectsWithoutCategories;
    ValueContext context;
    
  public BelongsToCategory(Category baseCategory, boolean aAcceptObjectsWithoutCategories, ValueContext aContext)
    {
      base = baseCategory;
      acceptObjectsWithoutCategories = aAcceptObjectsWithoutCategories;
      context = aContext;
    }

  public boolean execute(Object obj)
    {
    //
    // Cast to a propertied object. If the passed object is not a propertied object
    // a ClassCastException is thrown. This method assumes the passed object to be a
    // propertied object.
    //
    PropertiedObject po = (PropertiedObject) obj;
    
    //
    // Get the category property. null is returned if the object has no category property.
    //
    Property prop = po.getPropertyNoException("category", "");
    // The constructor flag decides objects with no category property at all. An unset value or a
    // value that is not a category is rejected below.
    if(prop == null)
      {
      return acceptObjectsWithoutCategories;
      }
    
    Category category = null;
    try
      {
      category = prop.getCategory(context);
      }
    catch (InvalidPropertyValueException ex)
      {
      return false;
      }
    catch (UnsetPropertyException ex)
      {
      return false;
      }
      
    return base.includes(category);
    }
  }
