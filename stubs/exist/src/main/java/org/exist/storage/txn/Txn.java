/*
 * Stand-in for eXist 1.4's transaction (eXist 1.4 is not served): the folder store writes each
 * document at once, so a transaction carries nothing.
 */
package org.exist.storage.txn;

public class Txn {
}
