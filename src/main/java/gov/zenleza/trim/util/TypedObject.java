package gov.zenleza.trim.util;

/**
 * Marker interface for typed objects.
 */

interface TypedObject
{
}
