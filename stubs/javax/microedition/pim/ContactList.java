/*
 * Stand-in for JSR 75 PIM, which no registry serves.
 */
package javax.microedition.pim;

public interface ContactList extends PIMList {

    Contact createContact();
}
