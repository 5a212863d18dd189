/*
 * Holds an entity together with its factory and state for a delete queued by Context.delete.
 */
package de.priletia.uis.fw.dbconnect;

class DeleteRequest {

  EntityFactory factory;

  Entity entity;

  Entity.State state;

}
