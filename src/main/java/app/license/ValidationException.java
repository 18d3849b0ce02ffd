package app.license;

public class ValidationException extends Exception
{
  private static final long serialVersionUID = 1L;

  public ValidationException()
  {
  }

  public ValidationException(String message)
  {
    super(message);
  }
}
