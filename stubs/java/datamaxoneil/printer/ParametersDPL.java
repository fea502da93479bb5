// Stand-in for the vendor's printer SDK (Datamax-O'Neil), a device SDK no registry serves.
package datamaxoneil.printer;

public class ParametersDPL {
}
