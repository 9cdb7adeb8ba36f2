<%@ taglib uri="http://cj.com/docview" prefix="x" %>
<x:docview width="600px" height="800px">docs/report.pdf</x:docview>
<x:docview>http://example.com/view?id=7&format=pdf</x:docview>
