package gov.zenleza.mims.module;

/*
*
* This is a marker interface. That is, a class which implements
* it will do so with no additional members nor methods.
*/

public interface UsesAutoSettable{

}
