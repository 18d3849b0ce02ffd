package org.alvevex.necessitas.origo;

/**
 * Whose resource data QtActivity$CheckMioMapResourcesTask checks: the app's own.
 */
enum QtActivity$CHECKRES_Task
{
  MioSelf
}
