package app.license;

public abstract interface Obfuscator
{
  public abstract String obfuscate(String value);

  public abstract String unobfuscate(String obfuscated)
    throws ValidationException;
}
