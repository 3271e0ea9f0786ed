/*
 * A class with no fields or methods; its instances carry no data.
 */
package com.example.object;

public class CountryData {
}
